package com.minovex.adsdk;

import com.minovex.adsdk.mediation.admob.R;

import java.util.List;

/**
 * A native placement: its ads show in the container that show gets, as a banner's do, in the
 * native layout.
 */
public class PlacementAdUnitsNative extends PlacementAdUnitsBanner {

    public PlacementAdUnitsNative(AdConfig.PlacementInfo placementInfo, List<AdUnit> adUnits) {
        super(placementInfo, adUnits);
    }

    @Override
    protected void willShow(AdUnit adUnit) {
        adUnit.setLayoutId(R.layout.admob_native_ad);
    }
}
