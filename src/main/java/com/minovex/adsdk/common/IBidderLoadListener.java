package com.minovex.adsdk.common;

import org.json.JSONObject;

/**
 * Bidding results of a unit: the price it won at ("adunitid", "ecpm") and the show of the winner
 * ("adunitid", "ecpm", "winbidder").
 */
public interface IBidderLoadListener {
    void bidderLoadSuccess(JSONObject bidderInfo);

    void biddershow(JSONObject bidderInfo);
}
