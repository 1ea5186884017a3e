// Stand-in for the Google Mobile Ads app open presentation callback
// (com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback).
package com.google.android.gms.ads.appopen;

public abstract class AppOpenAdPresentationCallback {
    public abstract void onAppOpenAdClosed();
}
