/*
 * Defines the callbacks through which the load path reports statistics. Also builds reward events
 * from a unit's fields plus the current config name and version, and sends them through
 * AdHelper.sendEvent.
 */
package com.minovex.adsdk;

import android.os.Bundle;

import com.minovex.adsdk.common.util.AdError;

/**
 * Load statistics of the ad units and the reward events.
 */
public class StatisticManager {

    /**
     * Per-unit load callbacks: a real request, an error, the success time, a retry and a tried
     * request.
     */
    public interface IStatisticLoadListener {
        void onRealLoadStatistic(String adUnitId);

        void onLoadErrorStatistic(String adUnitId, AdError adError);

        void loadSuccessCostTime(String adUnitId, long costTimes);

        void onRetryLoadStatistic(String adUnitId);

        void onTryRequestStatistic(String adUnitId);
    }

    /**
     * Sends a reward event of the unit; a null unit sends the config fields only.
     */
    public static void rewardCompletedUpload(AdUnit adUnit, String event, boolean sampleChoosed) {
        Bundle bundle = new Bundle();
        if (adUnit != null) {
            bundle.putString("placement", adUnit.getPlacementId());
            bundle.putString("platform", adUnit.getPlatform().getName());
            bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
            bundle.putString("ad_id", adUnit.getAdUnitIdNoPlatform());
            bundle.putString("position", adUnit.getShowPosition());
        }
        // Added even for a null unit, so every reward event carries the config name and version as
        // strings.
        bundle.putString("configName", AdHelper.getInstance().getConfigName());
        bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
        AdHelper.getInstance().sendEvent(false, event, bundle, sampleChoosed);
    }
}
