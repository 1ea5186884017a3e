package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the platform adapters. Each adapter calls these load and show methods through super
 * before its own work; they only log the call.
 */
public abstract class Adapter {
    private static final String TAG = "ADSDK_Adapter";

    /**
     * Bidding listeners by ad unit id.
     */
    protected Map<String, IBidderLoadListener> bidderListenerMap = new HashMap<>();

    public interface IAdLoadListener {
        void onSuccess(String adUnitId);

        void onError(String adUnitId, AdError adError);
    }

    /**
     * Show callbacks of an ad unit; a listener overrides those it needs.
     */
    public static class IAdShowListener {
        public void onADShow(String adUnitId) {
        }

        public void onADClick(String adUnitId) {
        }

        public void onADClose(String adUnitId) {
        }

        public void onRewardedVideoCompleted(String adUnitId) {
        }

        public void onADTimeOut(String adUnitId) {
        }

        public void onError(String adUnitId, AdError adError) {
        }
    }

    public void init(Application application, String appId, IInitListener initListener, Map<String, Object> extras) {
        LogUtil.i(TAG, getClass().getSimpleName() + " init appId = " + appId);
    }

    public void setMainActivity(Activity activity) {
    }

    /**
     * False when the unit needs no new request; the adapter has then answered the listener.
     */
    public boolean canLoad(String adUnitId, IAdLoadListener listener) {
        return true;
    }

    public void loadSplashAd(String adUnitId, Activity activity, AdSize adSize, IAdLoadListener listener) {
        LogUtil.i(TAG, "loadSplashAd " + adUnitId);
    }

    public void showSplashAd(String adUnitId, ViewGroup viewGroup, IAdShowListener listener) {
        LogUtil.i(TAG, "showSplashAd " + adUnitId);
    }

    public void loadRewardedVideoAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        LogUtil.i(TAG, "loadRewardedVideoAd " + adUnitId);
    }

    public void showRewardedVideoAd(String adUnitId, IAdShowListener listener) {
        LogUtil.i(TAG, "showRewardedVideoAd " + adUnitId);
    }

    public void loadBannerAd(String adUnitId, Activity activity, BannerSize bannerSize, IAdLoadListener listener) {
        LogUtil.i(TAG, "loadBannerAd " + adUnitId);
    }

    public void showBannerAd(String adUnitId, ViewGroup viewGroup, IAdShowListener listener) {
        LogUtil.i(TAG, "showBannerAd " + adUnitId);
    }

    public void loadNativeAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        LogUtil.i(TAG, "loadNativeAd " + adUnitId);
    }

    public void showNativeAd(String adUnitId, ViewGroup viewGroup, int layoutId, IAdShowListener listener) {
        LogUtil.i(TAG, "showNativeAd " + adUnitId);
    }

    public void loadInterstitialAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        LogUtil.i(TAG, "loadInterstitialAd " + adUnitId);
    }

    public void showInterstitialAd(String adUnitId, IAdShowListener listener) {
        LogUtil.i(TAG, "showInterstitialAd " + adUnitId);
    }

    public void reset() {
    }

    public void destroyShowedBanner(String adUnitId) {
    }

    public abstract void destroy(String adUnitId);

    public abstract boolean isValid(String adUnitId);

    public abstract String getPlatform();

    public abstract String getSDKVersion();

    public abstract String getPlatformVersion();

    /**
     * True on the main thread, where the adapters may release ads.
     */
    protected boolean mainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void setBidderLoadListener(String adUnitId, IBidderLoadListener listener) {
        bidderListenerMap.put(adUnitId, listener);
    }

    public IBidderLoadListener getmIbidderLoadListener(String adUnitId) {
        return bidderListenerMap.get(adUnitId);
    }

    /**
     * Called on every show of the placement; a bidding adapter tells its auction which unit won.
     */
    public void notifyBidderOnAdShow(String adUnitId, AdType adType) {
    }
}
