// Stand-in for the Google Mobile Ads native ad view
// (com.google.android.gms.ads.formats.UnifiedNativeAdView): a FrameLayout, the root of the native
// layout; its registered asset views report clicks to the ad, and being on screen (attached to a
// window) records the ad's impression.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setMediaView(MediaView mediaView) {
        registerAsset(mediaView);
    }

    public void setIconView(View view) {
        registerAsset(view);
    }

    public void setHeadlineView(View view) {
        registerAsset(view);
    }

    public void setBodyView(View view) {
        registerAsset(view);
    }

    public void setCallToActionView(View view) {
        registerAsset(view);
    }

    private void registerAsset(View view) {
        view.setOnClickListener(v -> {
            if (nativeAd != null) nativeAd.performClick();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.recordImpression();
    }
}
