package com.minovex.adsdk;

import java.util.List;

/**
 * A splash placement: its ads show in the container that show gets, as a banner's do.
 */
public class PlacementAdUnitsSplash extends PlacementAdUnitsBanner {

    public PlacementAdUnitsSplash(AdConfig.PlacementInfo placementInfo, List<AdUnit> adUnits) {
        super(placementInfo, adUnits);
    }
}
