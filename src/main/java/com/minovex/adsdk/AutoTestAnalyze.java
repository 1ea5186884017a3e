package com.minovex.adsdk;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * Records, for automated test runs, each load that was skipped because a top unit already holds
 * an ad that could be shown at once.
 */
public class AutoTestAnalyze {
    private static String TAG = "ADSDK_AutoTestAnalyze";
    private static final AutoTestAnalyze instance = new AutoTestAnalyze();

    public static AutoTestAnalyze getInstance() {
        return instance;
    }

    public void testForceShow(PlacementAdUnits placement, AdUnit adUnit) {
        LogUtil.i(TAG, String.format("testForceShow: %s: %s ready on %s", placement.getPlacementId(),
                adUnit.getAdUnitId(), adUnit.getPlatform().getName()));
    }
}
