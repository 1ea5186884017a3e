// Stand-in for the Facebook Audience Network SDK (ad service): the banner view. A load fills,
// answering through the listener on the main looper; attached to a window, it logs an impression.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight(adSize.getHeight());
    }

    /**
     * adSize is the banner height in dp as text.
     */
    public AdView(Context context, String placementId, String adSize) throws Exception {
        this(context, placementId, new AdSize(-1, Integer.parseInt(adSize)));
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdLoaded(this);
            }
        });
    }

    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onLoggingImpression(this);
            }
        });
    }
}
