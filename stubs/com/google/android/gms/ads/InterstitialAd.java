// Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd): a
// load fills (or answers the error code a test set for the unit id); a show of the loaded ad
// reports opened, impression and then closed (the user closes it) to the listener set then.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(adUnitId, () -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, errorCode -> {
            if (adListener != null) adListener.onAdFailedToLoad(errorCode);
        });
    }

    /** A loaded interstitial is shown once. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(() -> {
            if (adListener != null) adListener.onAdOpened();
            if (adListener != null) adListener.onAdImpression();
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
