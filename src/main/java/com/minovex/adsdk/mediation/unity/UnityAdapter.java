/*
 * Connects the mediation layer's Adapter contract to the Unity Ads SDK for rewarded and
 * interstitial placements, and answers banner and native requests with AdTypeNotSupport. init only
 * stores the app id and the ad-unit type map; the SDK is started lazily by ensureInitialized on
 * the first rewarded or interstitial load. Load and show calls register listeners per ad-unit id
 * in two maps, and the SDK's ready, start, finish and error callbacks look up those maps to report
 * results, so a callback for an id with no stored listener is only logged. Ads are shown on the
 * activity last recorded by setMainActivity or a load, which is held weakly.
 */
package com.minovex.adsdk.mediation.unity;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.CtxActivity;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class UnityAdapter extends Adapter implements IUnityAdsListener {
    private static String TAG = "ADSDK_UnityAdapter";
    /**
     * Load listeners keyed by ad-unit id; an entry stays until destroy or reset, so each later
     * ready callback for that id calls the same listener again.
     */
    private Map<String, IAdLoadListener> loadListenerMap = new HashMap<>();
    /**
     * Show listeners keyed by ad-unit id, read by the start and finish callbacks.
     */
    private Map<String, IAdShowListener> showListenerMap = new HashMap<>();
    private WeakReference<Activity> weakRefActivity;
    /**
     * Ad-unit id to AdType, used only to decide whether a completed ad grants a reward; it stays
     * empty unless config supplies "adUnitIdTypes".
     */
    private Map<String, AdType> adUnitIdTypeMap = new HashMap<>();

    private int retryCount = 0;
    private String appId;

    @Override
    public void init(Application application, String appId, IInitListener iInitListener, Map<String, Object> config) {
        super.init(application, appId, iInitListener, config);
        if (config != null) {
            if (config.containsKey("adUnitIdTypes")) {
                // Unchecked cast: the config value must really be a Map<String, AdType>, otherwise
                // the failure only appears later when onUnityAdsFinish reads it.
                adUnitIdTypeMap = (Map<String, AdType>) config.get("adUnitIdTypes");
            }
        }
        // SDK debug logging is on in non-release builds.
        UnityAds.setDebugMode(!BaseMinovexAd.isRelease());
        this.appId = appId;
        if (iInitListener != null) {
            // Success is reported before Unity itself starts. Real initialization happens on the
            // first load through ensureInitialized, using the appId stored above.
            iInitListener.onSuccess();
        }
    }

    @Override
    public void setMainActivity(Activity activity) {
        super.setMainActivity(activity);
        updateMainActivity(activity);
    }


    /**
     * Replaces the weak reference unless the given activity is already held and not finishing;
     * returns true only when a new reference was stored. For example, passing the current, running
     * activity again returns false, while passing it after it started finishing re-wraps it and
     * returns true; a null activity never changes anything.
     */
    private boolean updateMainActivity(Activity activity) {
        if (!(activity != null && weakRefActivity != null && weakRefActivity.get() == activity && !weakRefActivity.get().isFinishing())) {
            if (activity != null) {
                weakRefActivity = new WeakReference<>(activity);
                LogUtil.i(TAG, "updateMainActivity() " + activity);
                return true;
            }
        }
        return false;
    }

    /**
     * Records the activity, then starts the SDK once, writing both consent flags on a separate
     * thread; no order between that thread and initialize is enforced.
     */
    private boolean ensureInitialized(Activity activity) {
        updateMainActivity(activity);
        if (!UnityAds.isInitialized()) {
            LogUtil.i(TAG, "ensureInitialized()  unity start init");
            // consent metadata is written off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (UnityAdapter.this.weakRefActivity != null && UnityAdapter.this.weakRefActivity.get() != null) {
                        setGDPRConsent(weakRefActivity.get());
                        setCCPAConsent(weakRefActivity.get());
                    }
                }
            }).start();
            // The last argument is test mode, which is on whenever the SDK is not in online mode.
            UnityAds.initialize(activity, appId, this, !BaseMinovexAd.isOnline());
        }
        // Read immediately after initialize is requested; when it is still false the load returns
        // early, and success then reaches the listener stored beforehand only through
        // onUnityAdsReady.
        return UnityAds.isInitialized();
    }

    private void setCCPAConsent(Activity activity) {
        MetaData metaData = new MetaData(activity);
        metaData.set("privacy.consent", true);
        metaData.commit();
    }

    private void setGDPRConsent(Activity activity) {
        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();
    }


    /**
     * Refuses a CtxActivity, because the SDK is initialized and shown with this activity;
     * otherwise it stores the listener, starts the SDK if needed and reports success at once when
     * the placement is already ready.
     */
    @Override
    public void loadRewardedVideoAd(String adUnitId, final Activity activity, IAdLoadListener listener) {
        super.loadRewardedVideoAd(adUnitId, activity, listener);
        if (activity instanceof CtxActivity) {
            String msg = "load reward cannot be CtxActivity adUnitId = " + adUnitId;
            if (listener != null) {
                listener.onError(adUnitId, AdError.AdLoadFail.extra(msg));
            }
            LogUtil.i(TAG, msg);
            return;
        }
        // The listener is stored before initialization, so onUnityAdsReady or onUnityAdsError can
        // answer it later even when this call returns early.
        if (listener != null) {
            loadListenerMap.put(adUnitId, listener);
        }
        if (!ensureInitialized(activity)) {
            return;
        }
        // When the placement is not ready nothing more happens here; the outcome comes later from
        // onUnityAdsReady or onUnityAdsError.
        if (UnityAds.isReady(adUnitId)) {
            if (listener != null) {
                listener.onSuccess(adUnitId);
            }
            return;
        }
    }

    @Override
    public void loadBannerAd(String adUnitId, Activity activity, BannerSize size, IAdLoadListener listener) {
        super.loadBannerAd(adUnitId, activity, size, listener);
        LogUtil.e(TAG, "not support banner ad");
        if (listener != null) {
            listener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }

    @Override
    public void loadNativeAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        super.loadNativeAd(adUnitId, activity, listener);
        LogUtil.e(TAG, "not support native ad");
        if (listener != null) {
            listener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }

    /**
     * Same flow as loadRewardedVideoAd, with its own CtxActivity refusal message.
     */
    @Override
    public void loadInterstitialAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        super.loadInterstitialAd(adUnitId, activity, listener);
        if (activity instanceof CtxActivity) {
            String msg = "load interstitial cannot be CtxActivity adUnitId = " + adUnitId;
            if (listener != null) {
                listener.onError(adUnitId, AdError.AdLoadFail.extra(msg));
            }
            LogUtil.i(TAG, msg);
            return;
        }
        if (listener != null) {
            loadListenerMap.put(adUnitId, listener);
        }
        if (!ensureInitialized(activity)) {
            return;
        }
        if (UnityAds.isReady(adUnitId)) {
            if (listener != null) {
                listener.onSuccess(adUnitId);
            }
            return;
        }
    }

    @Override
    public boolean isValid(String unitId) {
        return UnityAds.isReady(unitId);
    }

    @Override
    public void showRewardedVideoAd(String adUnitId, IAdShowListener listener) {
        super.showRewardedVideoAd(adUnitId, listener);
        // The listener is registered before the readiness check, so it remains in the map even
        // when an error is returned right away.
        if (listener != null) {
            showListenerMap.put(adUnitId, listener);
        }
        // A placement that is not ready is reported as still loading; showInterstitialAd reports
        // the same case as InvalidAd instead.
        if (!UnityAds.isReady(adUnitId)) {
            if (listener != null) {
                listener.onError(adUnitId, AdError.AdIsLoading);
            }
            return;
        }
        // Showing needs the weakly held activity; if it has been collected the listener receives
        // WeakRefActivityNull and nothing is shown.
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            UnityAds.show(weakRefActivity.get(), adUnitId);
        } else {
            LogUtil.e(TAG, "weakRefActivity null");
            if (listener != null) {
                listener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
        }
    }

    @Override
    public void showBannerAd(String adUnitId, ViewGroup viewGroup, IAdShowListener listener) {
        super.showBannerAd(adUnitId, viewGroup, listener);
        LogUtil.e(TAG, "not support banner ad");
        if (listener != null) {
            listener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }

    @Override
    public void showNativeAd(String adUnitId, ViewGroup container, int layoutId, IAdShowListener listener) {
        super.showNativeAd(adUnitId, container, layoutId, listener);
        LogUtil.e(TAG, "not support native ad");
        if (listener != null) {
            listener.onError(adUnitId, AdError.AdTypeNotSupport);
        }
    }

    @Override
    public void showInterstitialAd(String adUnitId, IAdShowListener listener) {
        super.showInterstitialAd(adUnitId, listener);
        if (listener != null) {
            showListenerMap.put(adUnitId, listener);
        }
        if (!UnityAds.isReady(adUnitId)) {
            if (listener != null) {
                listener.onError(adUnitId, AdError.InvalidAd);
            }
            return;
        }
        if (weakRefActivity != null && weakRefActivity.get() != null) {
            UnityAds.show(weakRefActivity.get(), adUnitId);
        } else {
            LogUtil.e(TAG, "weakRefActivity null");
            if (listener != null) {
                listener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Both listener maps are emptied, but the ad-unit type map and the activity reference are
        // kept.
        loadListenerMap.clear();
        showListenerMap.clear();
    }

    @Override
    public String getPlatform() {
        return Platform.UNITY.getName();
    }

    @Override
    public String getSDKVersion() {
        return BaseMinovexAd.getVersion();
    }

    @Override
    public void destroy(String unitId) {
        loadListenerMap.remove(unitId);
        showListenerMap.remove(unitId);
    }


    @Override
    public void onUnityAdsReady(String adUnitId) {
        LogUtil.i(TAG, "onUnityAdsReady: " + adUnitId);
        if (loadListenerMap.containsKey(adUnitId)) {
            IAdLoadListener listener = loadListenerMap.get(adUnitId);
            listener.onSuccess(adUnitId);
        }
    }

    @Override
    public void onUnityAdsStart(String adUnitId) {
        LogUtil.i(TAG, "onUnityAdsStart: " + adUnitId);
        if (showListenerMap.containsKey(adUnitId)) {
            IAdShowListener listener = showListenerMap.get(adUnitId);
            listener.onADShow(adUnitId);
        }
    }

    @Override
    public void onUnityAdsFinish(String adUnitId, UnityAds.FinishState finishState) {
        if (finishState == UnityAds.FinishState.ERROR) {
            LogUtil.e(TAG, "onUnityAdsFinishError: " + adUnitId);
            if (showListenerMap.containsKey(adUnitId)) {
                IAdShowListener listener = showListenerMap.get(adUnitId);
                listener.onError(adUnitId, AdError.JustError.extra("unity:"));
            }
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            LogUtil.i(TAG, "onUnityAdsFinishSkipped: " + adUnitId);
            if (showListenerMap.containsKey(adUnitId)) {
                IAdShowListener listener = showListenerMap.get(adUnitId);
                listener.onADClose(adUnitId);
            }
        } else {
            LogUtil.i(TAG, "onUnityAdsFinish: " + adUnitId);
            if (showListenerMap.containsKey(adUnitId)) {
                IAdShowListener listener = showListenerMap.get(adUnitId);
                // With no type entry for the id, get returns null, so a completed ad is closed
                // without onRewardedVideoCompleted.
                if (adUnitIdTypeMap.get(adUnitId) == AdType.REWARDED) {
                    listener.onRewardedVideoCompleted(adUnitId);
                }
                listener.onADClose(adUnitId);
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        LogUtil.e(TAG, "onUnityAdsError: " + unityAdsError + ": " + message);
        // Initialization errors are ignored here; for other errors each pending load is checked
        // against its placement state.
        if (unityAdsError != UnityAds.UnityAdsError.NOT_INITIALIZED && unityAdsError != UnityAds.UnityAdsError.INITIALIZE_FAILED) {
            // The keys are copied because destroy removes entries from loadListenerMap while the
            // loop runs.
            HashSet<String> listenerSet = new HashSet<>(loadListenerMap.keySet());
            for (String placementId : listenerSet) {
                UnityAds.PlacementState adState = UnityAds.getPlacementState(placementId);
                // NO_FILL fails the load with NoFill and drops the id's listeners; placements in
                // any other state, such as waiting or ready, are left pending.
                if (adState == UnityAds.PlacementState.NO_FILL) {
                    if (loadListenerMap.containsKey(placementId)) {
                        loadListenerMap.get(placementId).onError(placementId, AdError.NoFill);
                    }
                    destroy(placementId);
                } else if (adState == UnityAds.PlacementState.DISABLED || adState == UnityAds.PlacementState.NOT_AVAILABLE) {
                    if (loadListenerMap.containsKey(placementId)) {
                        loadListenerMap.get(placementId).onError(placementId, AdError.AdNotAvailable.extra("unity:" + unityAdsError + ":msg=" + message));
                    }
                    destroy(placementId);
                }
            }
        }
    }

    @Override
    public String getPlatformVersion() {
        return "3.4.0.4";
    }

}
