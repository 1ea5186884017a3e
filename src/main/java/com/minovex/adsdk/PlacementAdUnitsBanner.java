package com.minovex.adsdk;

import android.view.ViewGroup;

import java.util.List;

/**
 * A banner placement: its ads show in the container that show gets.
 */
public class PlacementAdUnitsBanner extends PlacementAdUnits {
    private ViewGroup container;

    public PlacementAdUnitsBanner(AdConfig.PlacementInfo placementInfo, List<AdUnit> adUnits) {
        super(placementInfo, adUnits);
    }

    @Override
    public void show(ViewGroup parent) {
        container = parent;
        super.show(parent);
    }

    @Override
    protected ViewGroup getParent() {
        return container;
    }
}
