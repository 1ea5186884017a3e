package com.minovex.adsdk.mediation.facebook;

/**
 * The ad of one unit in FacebookAdapter: null while its load runs, then the loaded Facebook ad or,
 * for a bid that AppLovin won, the AppLovin ad.
 */
public class FacebookAd {
    private Object ad;

    public Object getAd() {
        return ad;
    }

    public void setAd(Object ad) {
        this.ad = ad;
    }
}
