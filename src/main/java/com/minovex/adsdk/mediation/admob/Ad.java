package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.minovex.adsdk.common.AdType;

/**
 * An AdMob ad cached by AdmobAdapter: its type, and the platform ad once the load succeeds. It is
 * loading from creation until it gets its ad or is destroyed, and valid while it holds an ad that
 * was not destroyed.
 */
public class Ad<T> {
    private final AdType adType;
    private T ad;
    private boolean loading = true;
    private boolean valid = false;

    public Ad(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    public T getAd() {
        return ad;
    }

    public void setAd(T ad) {
        this.ad = ad;
        loading = false;
        valid = ad != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Releases the platform ad (banner views and native ads hold resources); the others need no
     * release.
     */
    public void destroy() {
        if (ad instanceof AdView) {
            ((AdView) ad).destroy();
        } else if (ad instanceof UnifiedNativeAd) {
            ((UnifiedNativeAd) ad).destroy();
        }
        loading = false;
        valid = false;
    }
}
