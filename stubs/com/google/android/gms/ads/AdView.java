// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView): a load
// fills (or answers the error code a test set for the unit id); once the loaded banner is on
// screen (attached to a window) it reports an impression.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(adUnitId, () -> {
            if (destroyed) return;
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, errorCode -> {
            if (!destroyed && adListener != null) adListener.onAdFailedToLoad(errorCode);
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            MobileAds.post(() -> {
                if (!destroyed && adListener != null) adListener.onAdImpression();
            });
        }
    }
}
