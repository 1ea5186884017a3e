// Replacement for the bidding kit's Facebook ad formats.
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat {
    BANNER_320_50,
    INTERSTITIAL
}
