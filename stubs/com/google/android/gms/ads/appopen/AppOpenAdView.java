// Stand-in for the Google Mobile Ads app open view (com.google.android.gms.ads.appopen.AppOpenAdView):
// once its ad is on screen (attached to a window) the user closes it, which the presentation
// callback hears.
package com.google.android.gms.ads.appopen;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

public class AppOpenAdView extends FrameLayout {
    private AppOpenAd appOpenAd;
    private AppOpenAdPresentationCallback callback;

    public AppOpenAdView(Context context) {
        super(context);
    }

    public void setAppOpenAd(AppOpenAd appOpenAd) {
        this.appOpenAd = appOpenAd;
    }

    public void setAppOpenAdPresentationCallback(AppOpenAdPresentationCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (appOpenAd != null && callback != null) {
            AppOpenAdPresentationCallback presented = callback;
            appOpenAd = null; // an app open ad is presented once
            MobileAds.post(presented::onAppOpenAdClosed);
        }
    }
}
