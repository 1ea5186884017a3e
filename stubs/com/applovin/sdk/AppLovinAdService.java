// Stand-in for the AppLovin SDK (ad service): bid tokens and the load of an ad won by a bid, which
// fills, answering through the listener on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AppLovinAdService {
    public String getBidToken() {
        return "applovin-" + UUID.randomUUID();
    }

    public void loadNextAdForAdToken(String adToken, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd()));
    }
}
