/*
 * A Facebook AdView that drops its listener and destroys itself once detached from its window, so
 * a banner removed from the screen cannot be shown again or call back.
 */
package com.minovex.adsdk.mediation.facebook;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

class FbBannerView extends AdView {
    public FbBannerView(Context context, String placementId, AdSize size) {
        super(context, placementId, size);
    }

    public FbBannerView(Context context, String placementId, String adSize) throws Exception {
        super(context, placementId, adSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAdListener(null);
        destroy();
    }
}
