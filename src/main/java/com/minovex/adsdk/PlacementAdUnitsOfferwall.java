package com.minovex.adsdk;

import java.util.List;

/**
 * An offerwall placement: shown as a native placement is.
 */
public class PlacementAdUnitsOfferwall extends PlacementAdUnitsNative {

    public PlacementAdUnitsOfferwall(AdConfig.PlacementInfo placementInfo, List<AdUnit> adUnits) {
        super(placementInfo, adUnits);
    }
}
