// Stand-in for the Google Mobile Ads SDK entry (com.google.android.gms.ads.MobileAds): initializes
// at once and holds the request configuration. It is also the one place where the AdMob
// stand-ins answer their loads: on the main looper, with a fill, or with the error code that a
// test's own setLoadError call gave the ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static final Map<String, Integer> loadErrors = new HashMap<>();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Test hook: later loads of adUnitId answer errorCode; null makes them fill again. */
    public static void setLoadError(String adUnitId, Integer errorCode) {
        if (errorCode == null) {
            loadErrors.remove(adUnitId);
        } else {
            loadErrors.put(adUnitId, errorCode);
        }
    }

    /** Answers a load of adUnitId on the main looper: fill, or fail with the error code set for it. */
    public static void answerLoad(String adUnitId, Runnable fill, IntConsumer fail) {
        Integer errorCode = loadErrors.get(adUnitId);
        post(() -> {
            if (errorCode == null) {
                fill.run();
            } else {
                fail.accept(errorCode);
            }
        });
    }

    /** Runs an ad event on the main looper, as the SDK reports every event. */
    public static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
