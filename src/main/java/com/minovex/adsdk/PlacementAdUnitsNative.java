package com.minovex.adsdk;

import android.view.ViewGroup;

import com.minovex.adsdk.mediation.admob.R;

import java.util.List;

/**
 * A native placement: its ads show in the container that show gets, in the native layout.
 */
public class PlacementAdUnitsNative extends PlacementAdUnits {
    private ViewGroup container;

    public PlacementAdUnitsNative(AdConfig.PlacementInfo placementInfo, List<AdUnit> adUnits) {
        super(placementInfo, adUnits);
    }

    @Override
    public void show(ViewGroup parent) {
        container = parent;
        super.show(parent);
    }

    @Override
    protected void willShow(AdUnit adUnit) {
        adUnit.setLayoutId(R.layout.admob_native_ad);
    }

    @Override
    protected ViewGroup getParent() {
        return container;
    }
}
