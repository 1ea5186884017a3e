package com.minovex.adsdk;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minovex.adsdk.common.util.LogUtil;

/**
 * The advertising id, read once AdHelper has an activity. The ad-id client refuses the main
 * thread, so it is read from a request's thread.
 */
public class AdGaid {
    private static String TAG = "ADSDK_AdGaid";
    private static final AdGaid instance = new AdGaid();
    private volatile String gaid;

    public static AdGaid getInstance() {
        return instance;
    }

    public String getGaid() {
        Activity activity = AdHelper.getInstance().getActivity();
        if (gaid == null && activity != null) {
            try {
                gaid = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId();
            } catch (Exception e) {
                LogUtil.w(TAG, "getGaid() " + e);
            }
        }
        return gaid;
    }
}
