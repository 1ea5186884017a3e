package com.minovex.adsdk;

import android.view.ViewGroup;

import java.util.List;

/**
 * A splash placement: its ads show in the container that show gets.
 */
public class PlacementAdUnitsSplash extends PlacementAdUnits {
    private ViewGroup container;

    public PlacementAdUnitsSplash(AdConfig.PlacementInfo placementInfo, List<AdUnit> adUnits) {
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
