/*
 * Connects the SDK's generic ad calls to Google Mobile Ads for app-open (splash), rewarded,
 * banner, native and interstitial formats. Each format runs load then show. A load checks canLoad,
 * puts an Ad entry of that AdType into adMap under the unit id and starts the Google request; the
 * load callback passes the Google object to that entry's setAd and reports to the IAdLoadListener.
 * A show checks canShow, removes the entry from adMap, then presents it and forwards events to the
 * IAdShowListener. Shown banners and natives stay in showedBannerMap and keptNativeMap until
 * destroyed, and one native AdLoader per unit is reused through nativeAdMap. A splash load made
 * before MobileAds finishes initializing is stored in fields, and the initialization callback
 * replays it.
 */
package com.minovex.adsdk.mediation.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.CtxActivity;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 管理一个 mediation 平台下的所有广告位，进行广告位的创建、广告加载和出现
 */
public class AdmobAdapter extends Adapter implements MediationExtrasReceiver {

    private static String TAG = "ADSDK_AdmobAdapter";
    /**
     * Set in init to the result of getAdMobTestDeviceID, or to an empty string when ANDROID_ID is
     * missing or hashing fails.
     */
    private String testDeviceId = "";

    /**
     * Because the reference is weak, get() returns null once the activity is collected. The splash
     * and rewarded show paths check for this before use.
     */
    private WeakReference<Activity> weakRefActivity;

    /**
     * Maps a unit id to its Ad entry, from the start of a load until a show, a destroy or a failed
     * load removes it. Every load and show method reads this map, so an id appears here at most
     * once.
     */
    private Map<String, Ad> adMap = new HashMap<>();
    /**
     * The first value is the AdLoader, built once for each unit. The second value is the show
     * listener, which stays null until showNativeAd stores one. The loader's AdListener reads the
     * second value on every close, click and impression, so events go to the listener of the most
     * recently shown native. The map is created lazily in loadNativeAd.
     */
    private Map<String, Pair<AdLoader, IAdShowListener>> nativeAdMap; // 保存原生广告的 listener，只能创建一次。
    /**
     * The load listener of each unit id's latest loadNativeAd, which the reused AdLoader answers.
     */
    private Map<String, IAdLoadListener> nativeLoadListenerMap = new HashMap<>();
    /**
     * Created lazily in addToKeptAds. Each unit's list runs from oldest to newest and holds at
     * most keptAdCount entries.
     */
    private Map<String, List<Ad>> keptNativeMap; //保存原生广告，只是销毁旧的 admob native ad
    /**
     * This field is static, so the limit applies to every adapter instance.
     */
    private static int keptAdCount = 5; // 最多保存的广告数目

    /**
     * Holds the banner currently attached for each unit. Showing another banner for the same unit
     * destroys the one held here first.
     */
    private Map<String, Ad> showedBannerMap = new HashMap<>();
    /**
     * Stores the System.currentTimeMillis() value at which showBannerAd attached the banner. The
     * load listener's showedOver25Seconds reads it.
     */
    private Map<String, Long> showedBannerTimeMap = new HashMap<>();

    /**
     * Used as the context for AppOpenAd.load and for the isTestDevice log call. It is assigned in
     * init before initAdmob runs.
     */
    private Application mApplication;
    //----------------------------------------------
    private boolean mInitSuccess=false;
    /**
     * A non-empty value tells the initialization callback to replay loadSplashAd with the saved
     * activity, size and listener.
     */
    private String mSplashAdunitId="";
    /**
     * These three fields hold the other arguments of the last splash load made before
     * initialization finished.
     */
    private Activity mSplashActivity;
    private AdSize mSplashAdSize;
    private IAdLoadListener mSplashIAdLoadListener;

    private ViewGroup mSplashViewGroup;
    private IAdShowListener mSplashIAdShowListener;
    //----------------------------------------------

    @Override
    public void init(final Application application, String appId, final IInitListener initListener, Map<String, Object> extras) {
        // mApplication is set before initAdmob because a splash load replayed from the completion
        // callback passes it to AppOpenAd.load.
        super.init(application, appId, initListener, extras);
        LogUtil.i(TAG,"进入 admob init method ");
        mApplication=application;
        initAdmob(application,initListener);
        testDeviceId = getAdMobTestDeviceID(application);
    }

    @Override
    public void setMainActivity(Activity activity) {
        // Keeps the activity weakly so later shows can present full-screen ads and banners can be
        // sized from it.
        super.setMainActivity(activity);
        checkAndInitWeakRefActivity(activity);
    }

    /**
     * Returns true only when the stored reference was replaced. If the same activity is stored and
     * not finishing, nothing changes and it returns false. A null activity also returns false and
     * keeps the old reference, so one live activity is never dropped for a null one.
     */
    private boolean checkAndInitWeakRefActivity(Activity activity) {
        if (weakRefActivity != null &&
                weakRefActivity.get() == activity &&
                !weakRefActivity.get().isFinishing()) {
            // nothing to do
            return false;
        }

        if (activity != null) {
            weakRefActivity = new WeakReference<>(activity);
            LogUtil.i(TAG, "checkAndInitWeakRefActivity() " + activity);
            return true;
        }
        return false;
    }

    /**
     * 1. 只检查单个广告位
     * <p>
     * 2. 已经加载成功的广告位，且该广告可用，则直接返回加载成功
     * <p>
     * 3. 正在加载的广告位，直接返回正在加载
     *
     */
    @Override
    public boolean canLoad(String adUnitId, IAdLoadListener listener) {
        // 如果前一个广告可用，则优先展示之前加载的广告位
        if (adMap.containsKey(adUnitId)) {
            // A valid cached ad counts as a successful load: the listener gets onSuccess and false
            // is returned, so the caller skips the new request.
            if (isValid(adUnitId)) {
                LogUtil.i(TAG, "ad is available");
                if (listener != null) {
                    listener.onSuccess(adUnitId);
                }
                return false;
            } else {
                // The null check is needed because isValid may just have destroyed and removed an
                // entry that was neither valid nor loading.
                Ad ad = adMap.get(adUnitId);
                if (ad != null && ad.isLoading()) {
                    LogUtil.i(TAG, "ad is loading");
                    if (listener != null) {
                        listener.onError(adUnitId, AdError.AdIsLoading);
                    }
                    return false;
                }
            }
        }

        // Reached when there is no entry, or when the entry is neither valid nor loading. The
        // caller then replaces it with a fresh load.
        return true;
    }

    /**
     * 加载广告失败，并销毁
     *
     * @param adUnitId
     * @param listener
     * @param errorcode 返回的广告加载失败信息
     */
    private void onLoadFail(String adUnitId, IAdLoadListener listener, int errorcode) {
        // After reporting, destroy clears every map for this unit. For natives this also drops the
        // reused AdLoader, so the next loadNativeAd builds a new one.
        LogUtil.w(TAG, String.format("load fail: %s: errorcode=%d", adUnitId, errorcode));
        failCallback(adUnitId, listener, errorcode);

        destroy(adUnitId);
    }

    private void failCallback(String adUnitId, IAdLoadListener listener, int errorcode) {
        // Maps Google error codes to SDK errors: 3 gives NoFill and 2 gives NetwrokError. Any
        // other code gives AdLoadFail with the text "Admob: errorCode=" and the code, for example
        // "Admob: errorCode=0" for the 0 the native path passes.
        if (errorcode == 3) { // ERROR_CODE_NO_FILL
            LogUtil.w(TAG, "no fill: " + adUnitId);
            if (listener != null) {
                listener.onError(adUnitId, AdError.NoFill);
            }
        } else if (errorcode == 2) { //ERROR_CODE_NETWORK_ERROR
            LogUtil.w(TAG, "network error: " + adUnitId);
            if (listener != null) {
                listener.onError(adUnitId, AdError.NetwrokError);
            }
        } else {
            if (listener != null) {
                listener.onError(adUnitId, AdError.AdLoadFail.extra("Admob: " + "errorCode=" + errorcode));
            }
        }
    }

    /**
     * 广告平台的初始化
     *  @param context
     * @param initListener
     */
    private void initAdmob(Context context, final IInitListener initListener) {
        // mInitSuccess is set only after initListener.onSuccess returns. A loadSplashAd called
        // inside that callback is therefore stored, its listener gets AdLoadFail, and the load is
        // then replayed just below.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogUtil.i(TAG,"onInitializationComplete initializationStatus ="+initializationStatus);
                if (initListener != null) {
                    initListener.onSuccess();
                }

                mInitSuccess=true;
                if(!TextUtils.isEmpty(mSplashAdunitId)){
                    loadSplashAd(mSplashAdunitId,mSplashActivity,mSplashAdSize,mSplashIAdLoadListener);
                }

            }
        });
    }




    @Override
    public void loadSplashAd(String adUnitId, Activity activity, AdSize adSize, IAdLoadListener listener) {
        // Before initialization the request is not dropped: it is stored and replayed later. The
        // listener gets AdLoadFail now and may receive onSuccess from the replay afterwards.
        super.loadSplashAd(adUnitId, activity, adSize, listener);
        LogUtil.i(TAG, "loadSplashAd() ----- ");
        if(!mInitSuccess){
            saveLoadSplashParams(adUnitId,activity,adSize,listener);
            return;
        }
        // If canLoad returns false it has already told the listener, either onSuccess for a cached
        // ad or AdIsLoading.
        if (!canLoad(adUnitId, listener)) return;
        checkAndInitWeakRefActivity(activity);
        // The entry is created before the request so the load callback has a slot to fill. If a
        // destroy removes it in the meantime, the loaded AppOpenAd is discarded but onSuccess is
        // still sent.
        adMap.put(adUnitId, new Ad<>(AdType.SPLASH));
        AppOpenAd.AppOpenAdLoadCallback splashLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                super.onAppOpenAdLoaded(appOpenAd);
                LogUtil.i(TAG, "loadSplashAd()  onAppOpenAdLoaded " + adUnitId);
                if (adMap.containsKey(adUnitId)) {
                    adMap.get(adUnitId).setAd(appOpenAd);
                }
                if (listener != null) {
                    listener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAppOpenAdFailedToLoad(int errorCode) {
                super.onAppOpenAdFailedToLoad(errorCode);
                LogUtil.i(TAG, "loadSplashAd()  fail " + adUnitId);
                // onLoadFail reports the error and then removes the placeholder through destroy.
                onLoadFail(adUnitId, listener, errorCode);
            }
        };


        AdRequest req = getAdRequest();
        LogUtil.i(TAG,"loadSplashAd()  开始请求 splash 广告 = "+adUnitId+"   是否为测试设备 = "+req.isTestDevice(mApplication));
        // The orientation is always portrait, whatever the activity's orientation.
        AppOpenAd.load(mApplication, adUnitId, req,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, splashLoadCallback);
    }


    /**
     * Each call overwrites the previous values, so only the last splash load made before
     * initialization is replayed.
     */
    private void saveLoadSplashParams(String adUnitId, Activity activity,
                                      AdSize adSize, IAdLoadListener listener){
        LogUtil.i(TAG, "saveLoadSplashParams()  Admob 广告商 还没有 初始化 ");
        mSplashAdunitId=adUnitId;
        mSplashActivity=activity;
        mSplashAdSize=adSize;
        mSplashIAdLoadListener=listener;
        if (mSplashIAdLoadListener != null) {
            mSplashIAdLoadListener.onError(adUnitId, AdError.AdLoadFail);
        }

    }

    /**
     * This also overwrites mSplashAdunitId, which the initialization callback reads to decide
     * whether to replay a splash load.
     */
    private void saveShowSplashParams(String adUnitId,ViewGroup viewGroup,
                                      IAdShowListener listener){
        LogUtil.i(TAG, "saveShowSplashParams()   Admob 广告商 还没有 初始化  ");
        mSplashAdunitId=adUnitId;
        mSplashViewGroup=viewGroup;
        mSplashIAdShowListener=listener;

    }

    /**
     * Returns true when the activity is a CtxActivity, after sending AdLoadFail to the listener. A
     * false result means the activity was accepted and nothing was reported.
     */
    private boolean checkCtxActivity(String adUnitId, Activity activity, IAdLoadListener listener){
        boolean isCtx = activity instanceof CtxActivity;
        if (isCtx) {
            LogUtil.i(TAG, "loadSplashAd()  CtxActivity 不支持 ");
            if (listener != null) {
                listener.onError(adUnitId, AdError.AdLoadFail);
            }
            return true;
        }
        return false;
    }


    /**
     * 显示开屏广告
     *
     * @param adUnitId
     * @param viewGroup
     * @param listener
     */
    @Override
    public void showSplashAd(String adUnitId, ViewGroup viewGroup, IAdShowListener listener) {
        super.showSplashAd(adUnitId, viewGroup, listener);

        LogUtil.i(TAG, "showSplashAd() ----- ");
        // Before initialization the arguments are stored and the method returns without calling
        // the listener.
        if(!mInitSuccess){
            saveShowSplashParams(adUnitId,viewGroup,listener);
            return;
        }

        if (viewGroup == null) {
            if (listener != null) {
                listener.onError(adUnitId, AdError.JustError.extra(" viewgroup == null"));
            }
            return;
        }

        // canShow fails with InvalidAd when no valid entry exists, or with AdTypeMismatch when the
        // entry is of another format.
        if (!canShow(adUnitId, listener, AdType.SPLASH)) return;
        // AppOpenAdView needs the activity as its context, so a missing activity is reported
        // instead of falling back to another context.
        if (weakRefActivity == null || weakRefActivity.get() == null) {
            LogUtil.w(TAG, "weakRefActivity null");
            if (listener != null) {
                listener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
            return;
        }

        Ad ad = adMap.get(adUnitId);
        // The entry is removed before presenting, so each loaded splash is shown at most once. A
        // second show reports InvalidAd.
        adMap.remove(adUnitId); // 移除该广告缓存

        AppOpenAd appOpenAd = (AppOpenAd) ad.getAd();
        if (appOpenAd == null) {
            LogUtil.i(TAG, "showSplashAd() AppOpenAd 为空");
            if (listener != null) {
                listener.onError(adUnitId, AdError.AdNotAvailable);
            }
            return;
        }
        AppOpenAdView appOpenAdView = new AppOpenAdView(weakRefActivity.get());
        appOpenAdView.setAppOpenAd(appOpenAd);
        appOpenAdView.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                LogUtil.i(TAG, "showSplashAd() closed");
                if (listener != null) {
                    listener.onADClose(adUnitId);
                }
            }
        });

        // The container is cleared first so only the splash view remains. onADShow fires as soon
        // as the view is attached, not from a Google impression callback.
        viewGroup.removeAllViews();
        viewGroup.addView(appOpenAdView);
        if (listener != null) {
            listener.onADShow(adUnitId);
        }
    }

    @Override
    public void loadRewardedVideoAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        super.loadRewardedVideoAd(adUnitId, activity, listener);
        if (!canLoad(adUnitId, listener)) return;
        checkAndInitWeakRefActivity(activity);
        // The RewardedAd is created with the activity passed in, while the later show uses
        // weakRefActivity.
        RewardedAd rewardedAd = new RewardedAd(activity, adUnitId);
        // The entry must exist before loadAd so the success callback at onRewardedAdLoaded can
        // store the ad in it.
        adMap.put(adUnitId, new Ad<>(AdType.REWARDED));

        RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                super.onRewardedAdFailedToLoad(errorCode);
                // A failed load removes the entry through destroy, so canLoad allows a retry at
                // once.
                onLoadFail(adUnitId, listener, errorCode);
            }

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                LogUtil.i(TAG, "rewarded video loaded " + adUnitId);
                if (adMap.containsKey(adUnitId)) {
                    adMap.get(adUnitId).setAd(rewardedAd);
                }
                if (listener != null) {
                    listener.onSuccess(adUnitId);
                }
            }
        };

        AdRequest req = getAdRequest();

        rewardedAd.loadAd(req, callback);
    }

    /**
     * 在开发者传入的 Activity 里面加载 banner 广告
     * @param adUnitId
     * @param activity
     * @param bannerSize
     * @param listener
     */
    @Override
    public void loadBannerAd(String adUnitId, Activity activity, BannerSize bannerSize, IAdLoadListener listener) {
        super.loadBannerAd(adUnitId, activity, bannerSize, listener);

        if (!canLoad(adUnitId, listener)) return;

        checkAndInitWeakRefActivity(activity);
        // The AdView uses the application context. Its size comes from getAdSizeAdaptive, which
        // reads weakRefActivity, so checkAndInitWeakRefActivity must run first. The bannerSize
        // argument is passed to super but does not affect the size chosen here.
        AdView adView = new AdView(activity.getApplicationContext());
        adMap.put(adUnitId, new Ad<>(AdType.BANNER));

        adView.setAdSize(getAdSizeAdaptive());
        adView.setAdUnitId(adUnitId);

        // This listener handles only loading. showBannerAd replaces it with one that forwards show
        // events.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.w(TAG, "onAdClosed when load");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Unlike the other formats, a failure here does not destroy the unit at once. It
                // only does so when the banner currently shown for the same unit has been on
                // screen at least 25 seconds.
                failCallback(adUnitId, listener, errorCode);

                // 广告已展示超过 25 秒后失败，则清空广告对象
                if (showedOver25Seconds()) {
                    destroy(adUnitId);
                }
            }

            private boolean showedOver25Seconds() {
                // The time is the one recorded for this unit when its banner was shown. For
                // example, shown at 1000 ms and failing at 26000 ms gives 25000, which is not
                // below 25000, so the unit is destroyed; failing at 25999 ms gives 24999 and the
                // unit is kept. With no recorded show the result is false.
                return showedBannerTimeMap.get(adUnitId) != null && (System.currentTimeMillis() - showedBannerTimeMap.get(adUnitId) >= 25000);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.w(TAG, "onAdLeftApplication when load");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.w(TAG, "onAdOpened when load");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.i(TAG, "banner ad loaded " + adUnitId);
                if (adMap.containsKey(adUnitId)) {
                    // The AdView is stored in the entry only if the entry still exists, but
                    // onSuccess is sent in either case.
                    adMap.get(adUnitId).setAd(adView);
                }
                if (listener != null) {
                    listener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.w(TAG, "onAdClicked when load");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.w(TAG, "onAdImpression when load");
            }
        });

        AdRequest adRequest = getAdRequest();
        adView.loadAd(adRequest);
    }

    @Override
    public void loadNativeAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        // The AdLoader is built on the first call for a unit id; every load reports to the
        // listener of the latest call.
        super.loadNativeAd(adUnitId, activity, listener);

        // The listener is recorded only after canLoad passes, so a call answered from cache or
        // rejected as loading does not replace the pending listener.
        if (!canLoad(adUnitId, listener)) return;
        nativeLoadListenerMap.put(adUnitId, listener);
        if (nativeAdMap == null) {
            nativeAdMap = new HashMap<>();
        }

        checkAndInitWeakRefActivity(activity);

        if (!nativeAdMap.containsKey(adUnitId)) {
            // The loader is built with the application context and keeps this listener set for as
            // long as the unit stays in nativeAdMap.
            AdLoader adLoader = new AdLoader.Builder(activity.getApplicationContext(), adUnitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            LogUtil.i(TAG, "onUnifiedNativeAdLoaded:" + adUnitId);
                            // A native that arrives after its entry was removed is reported as a
                            // failure with code 0. That failure runs destroy, which also discards
                            // this loader.
                            if (adMap.containsKey(adUnitId)) {
                                adMap.get(adUnitId).setAd(unifiedNativeAd);
                                if (nativeLoadListenerMap.get(adUnitId) != null) {
                                    nativeLoadListenerMap.get(adUnitId).onSuccess(adUnitId);
                                }
                            } else {
                                LogUtil.w(TAG, "onUnifiedNativeAdLoaded not found adUnitId in adMap:" + adUnitId);
                                onLoadFail(adUnitId, nativeLoadListenerMap.get(adUnitId), 0);
                            }
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            LogUtil.i(TAG, "onAdClosed:" + adUnitId);
                            // Close, click and impression go to the show listener stored by the
                            // latest showNativeAd. Before any show, that listener is null and the
                            // events are only logged.
                            if(nativeAdMap != null && nativeAdMap.containsKey(adUnitId)){
                                IAdShowListener l = nativeAdMap.get(adUnitId).second;
                                if(l !=null){
                                    l.onADClose(adUnitId);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // The failure goes to the listener of the latest loadNativeAd, read at
                            // callback time, not the one captured when the loader was built.
                            onLoadFail(adUnitId, nativeLoadListenerMap.get(adUnitId), errorCode);

                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            LogUtil.i(TAG, "onAdLeftApplication:" + adUnitId);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            LogUtil.i(TAG, "onAdOpened:" + adUnitId);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            LogUtil.i(TAG, "onAdLoaded:" + adUnitId);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                            if(nativeAdMap != null && nativeAdMap.containsKey(adUnitId)){
                                IAdShowListener l = nativeAdMap.get(adUnitId).second;
                                if(l !=null){
                                    l.onADClick(adUnitId);
                                }
                            }
                            LogUtil.w(TAG, "onAdClicked when load");
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                            if(nativeAdMap != null && nativeAdMap.containsKey(adUnitId)){
                                IAdShowListener l = nativeAdMap.get(adUnitId).second;
                                if(l !=null){
                                    l.onADShow(adUnitId);
                                }
                            }

                        }
                    }).build();

            // The show listener starts as null and is filled in by showNativeAd.
            nativeAdMap.put(adUnitId, new Pair<>(adLoader, null));
        }
        // Each load puts a fresh entry for the unit, whether the loader was just built or reused.
        adMap.put(adUnitId, new Ad<>(AdType.NATIVE));
        nativeAdMap.get(adUnitId).first.loadAd(getAdRequest());
    }

    @Override
    public void loadInterstitialAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        super.loadInterstitialAd(adUnitId, activity, listener);
        if (!canLoad(adUnitId, listener)) return;
        checkAndInitWeakRefActivity(activity);
        // The interstitial uses the application context. Showing it later needs no activity.
        InterstitialAd interstitialAd = new InterstitialAd(activity.getApplicationContext());

        // set the ad unit ID
        interstitialAd.setAdUnitId(adUnitId);

        // This listener serves loading only. showInterstitialAd replaces it before presenting.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.w(TAG, "onAdClosed when load");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load removes the entry through destroy, so the unit can be loaded
                // again.
                onLoadFail(adUnitId, listener, errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.w(TAG, "onAdLeftApplication when load");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.w(TAG, "onAdOpened when load");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.i(TAG, "interstitial ad loaded " + adUnitId);
                if (adMap.containsKey(adUnitId)) {
                    adMap.get(adUnitId).setAd(interstitialAd);
                }
                if (listener != null) {
                    listener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.w(TAG, "onAdClicked when load");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.w(TAG, "onAdImpression when load");
            }
        });

        // The entry is put before loadAd so the onAdLoaded callback can store the interstitial in
        // it.
        adMap.put(adUnitId, new Ad<>(AdType.INTERSTITIAL));

        AdRequest req = getAdRequest();
        interstitialAd.loadAd(req);
    }

    private AdRequest getAdRequest() {
        // Returns a plain request. When BaseMinovexAd.isOnline() is false, it first replaces the
        // process-wide MobileAds request configuration with a fixed test device list, which
        // affects every later request.
        AdRequest.Builder builder = new AdRequest.Builder();
        // Setting up advanced ad control features at some point before ads are loaded
        if (!BaseMinovexAd.isOnline()) {
            // toBuilder keeps the other settings of the current configuration, and only the test
            // device list is replaced.
            RequestConfiguration requestConfiguration
                    = MobileAds.getRequestConfiguration().toBuilder()
                    .setTestDeviceIds(Arrays.asList(new String[]{"6B236D73EB3813E47DF10310399B0F66"})) // 测试设备
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
        // The request carries no extras, keywords or content URL.
        return builder.build();
    }

    private boolean canShow(String adUnitId, IAdShowListener listener, AdType type) {
        // isValid may destroy an entry that is invalid and not loading, so a failed check can also
        // clear this unit's maps.
        if (!isValid(adUnitId)) {
            LogUtil.w(TAG, "try to show an invalid ad: " + adUnitId);
            if (listener != null) {
                listener.onError(adUnitId, AdError.InvalidAd);
            }
            return false;
        }

        // adMap.get cannot return null here because isValid returned true only for an entry
        // present in adMap.
        boolean typeMatched = adMap.get(adUnitId).getAdType() == type;
        if (!typeMatched) {
            LogUtil.i(TAG, "ad type not match");
            if (listener != null) {
                listener.onError(adUnitId, AdError.AdTypeMismatch);
            }
            return false;
        }

        return true;
    }

    @Override
    public void showRewardedVideoAd(String adUnitId, IAdShowListener listener) {
        super.showRewardedVideoAd(adUnitId, listener);
        if (!canShow(adUnitId, listener, AdType.REWARDED)) return;
        // The activity is checked before the entry is removed, so this error leaves the loaded ad
        // in the cache for a later try.
        if (weakRefActivity == null || weakRefActivity.get() == null) {
            LogUtil.w(TAG, "weakRefActivity null");
            if (listener != null) {
                listener.onError(adUnitId, AdError.WeakRefActivityNull);
            }
            return;
        }

        Ad ad = adMap.get(adUnitId);
        // The entry is removed before show, so each rewarded ad is shown at most once. A second
        // show reports InvalidAd.
        adMap.remove(adUnitId); // 移除该广告缓存

        ((RewardedAd) ad.getAd()).show(weakRefActivity.get(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                super.onRewardedAdOpened();
                LogUtil.i(TAG, "onRewardedAdOpened: " + adUnitId);
                if (listener != null) {
                    // The ad opening is what counts as onADShow for rewarded ads.
                    listener.onADShow(adUnitId);
                }
            }

            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                LogUtil.i(TAG, "onRewardedAdClosed: " + adUnitId);
                if (listener != null) {
                    listener.onADClose(adUnitId);
                }
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                LogUtil.i(TAG, "onUserEarnedReward: " + adUnitId);
                if (listener != null) {
                    // The reward amount and type in rewardItem are not passed on; the listener is
                    // only told the video was completed.
                    listener.onRewardedVideoCompleted(adUnitId);
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                super.onRewardedAdFailedToShow(errorCode);
                LogUtil.i(TAG, "onRewardedAdFailedToShow: " + adUnitId);
                if (listener != null) {
                    // A show failure reports AdShowFail with the error code, for example
                    // "Admob:errorCode=1".
                    listener.onError(adUnitId, AdError.AdShowFail.extra("Admob:"+"errorCode=" + errorCode));
                }
            }
        });
    }

    @Override
    public void showBannerAd(String adUnitId, ViewGroup viewGroup, IAdShowListener listener) {
        super.showBannerAd(adUnitId, viewGroup, listener);
        if (!canShow(adUnitId, listener, AdType.BANNER)) return;
        // The entry moves from adMap to showedBannerMap, so the banner can be destroyed later but
        // cannot be shown twice.
        Ad ad = adMap.get(adUnitId);
        adMap.remove(adUnitId); // 移除该广告缓存

        // The banner already on screen for this unit is destroyed before the new one takes its
        // place.
        if (showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
        }
        showedBannerMap.put(adUnitId, ad);

        AdView adView = (AdView) ad.getAd();

        // Replacing the load listener means later failures of this AdView are only logged. The
        // 25-second rule in loadBannerAd then applies only to a newer banner loading for the same
        // unit.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.i(TAG, "onAdClosed:" + adUnitId);
                if (listener != null) {
                    listener.onADClose(adUnitId);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.w(TAG, "onAdFailedToLoad when show");
                //TODO 是否需要消除广告和对象
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.i(TAG, "onAdLeftApplication:" + adUnitId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.i(TAG, "onAdOpened:" + adUnitId);
                if (listener != null) {
                    // Both an opened ad and a click are forwarded as onADClick.
                    listener.onADClick(adUnitId);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.w(TAG, "onAdLoaded when show:" + adUnitId);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                if (listener != null) {
                    listener.onADClick(adUnitId);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                if (listener != null) {
                    // Impressions, not the view being attached, are forwarded as onADShow for
                    // banners.
                    listener.onADShow(adUnitId);
                }
            }
        });
        LogUtil.i(TAG, "admob showBannerAd() " + adUnitId);

        // The timestamp is saved here so that a later failed reload for this unit can tell how
        // long this banner has been on screen.
        showedBannerTimeMap.put(adUnitId, System.currentTimeMillis());

        // The container is made visible in case it was hidden, and is cleared so the banner
        // becomes its only child.
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
    }

    /**
     * Keeps at most keptAdCount shown natives per unit. With keptAdCount 5 and [a,b,c,d,e], index
     * 0 (a, the oldest) is removed and destroyed, then f is added: [b,c,d,e,f].
     */
    private void addToKeptAds(String adUnitId, Ad nativeAd) {
        if (keptNativeMap == null) {
            keptNativeMap = new HashMap<>();
        }
        List<Ad> adList;
        if (!keptNativeMap.containsKey(adUnitId)) {
            adList = new ArrayList<>();
        } else {
            adList = keptNativeMap.get(adUnitId);
        }

        // Items are removed from the front until keptAdCount - 1 remain, making room for the new
        // one. With a list of 3 nothing is removed.
        while (adList.size() > keptAdCount - 1) { //先保留 keptAdCount-1 个，接下来添加第 keptAdCount 个
            Ad ad = adList.remove(0);
            ad.destroy();
        }
        adList.add(nativeAd);
        // The put is needed when the list was just created. For an existing list it stores the
        // same object again.
        keptNativeMap.put(adUnitId, adList);
    }

    @Override
    public void showNativeAd(String adUnitId, ViewGroup viewGroup, int layoutId, IAdShowListener listener) {
        super.showNativeAd(adUnitId, viewGroup, layoutId, listener);
        // A native that fails canShow stays in adMap, unless isValid destroyed it.
        if (!canShow(adUnitId, listener, AdType.NATIVE)) return;
        Ad ad = adMap.get(adUnitId);
        adMap.remove(adUnitId); // 移除该广告缓存
        // The ad goes into the kept list before rendering, so it stays referenced until five newer
        // natives evict it or the unit is destroyed.
        addToKeptAds(adUnitId, ad);

        UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) ad.getAd();

        // Inflate a layout and add it to the parent ViewGroup.
        Context inflaterCtx;
        // The stored activity is preferred for inflation. The container's own context is used when
        // no activity is stored or it has been collected.
        if (weakRefActivity != null) {
            inflaterCtx = weakRefActivity.get() != null ? weakRefActivity.get() : viewGroup.getContext();
        } else {
            inflaterCtx = viewGroup.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(inflaterCtx);
        // attachToRoot is false because the view is added only after every asset is bound.
        View adView = inflater.inflate(layoutId, viewGroup, false);

        UnifiedNativeAdView unifiedNativeAdView = null;

        // The layout root must be a UnifiedNativeAdView. Otherwise a RuntimeException is thrown
        // after the entry has already been moved to the kept list.
        if (adView instanceof UnifiedNativeAdView) {
            unifiedNativeAdView = (UnifiedNativeAdView) adView;
        } else {
            throw new RuntimeException("error, adMob native layout root must is UnifiedNativeAdView");
        }


        // Locate the view that will hold the headline, set its text, and use the UnifiedNativeAdView's
        // headlineView property to register it.

        MediaView adMediaView = unifiedNativeAdView.findViewById(R.id.adMediaView);
        // The layout must contain adMediaView, because it is used without a null check. The icon,
        // title, description and button views below are optional.
        adMediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView adDescTv = unifiedNativeAdView.findViewById(R.id.adDescTv);
        TextView adTitleTv = unifiedNativeAdView.findViewById(R.id.adTitleTv);
        ImageView adIconImg = unifiedNativeAdView.findViewById(R.id.adIconImg);
        Button adBtn = unifiedNativeAdView.findViewById(R.id.adBtn);

        unifiedNativeAdView.setMediaView(adMediaView);
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);

        // The icon is bound only when both the view and an icon image exist, so a layout without
        // adIconImg still works.
        if (adIconImg != null && unifiedNativeAd.getIcon() != null) {
            unifiedNativeAdView.setIconView(adIconImg);
            adIconImg.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        }

        if (adTitleTv != null) {
            unifiedNativeAdView.setHeadlineView(adTitleTv);
            adTitleTv.setText(unifiedNativeAd.getHeadline());
        }
        if (adDescTv != null) {
            unifiedNativeAdView.setBodyView(adDescTv);
            adDescTv.setText(unifiedNativeAd.getBody());
        }
        if (adBtn != null) {
            unifiedNativeAdView.setCallToActionView(adBtn);
            adBtn.setText(unifiedNativeAd.getCallToAction());
        }

        // The container is cleared so that only the new native view remains in it.
        viewGroup.removeAllViews();

        viewGroup.addView(adView);
        if (listener != null) {
            // A null listener does not overwrite the pair, so events keep going to the previously
            // stored listener.
            if (nativeAdMap != null && nativeAdMap.containsKey(adUnitId)) {
                nativeAdMap.put(adUnitId, new Pair<>(nativeAdMap.get(adUnitId).first, listener));
            }
        }
    }

    @Override
    public void showInterstitialAd(String adUnitId, IAdShowListener listener) {
        super.showInterstitialAd(adUnitId, listener);
        if (!canShow(adUnitId, listener, AdType.INTERSTITIAL)) return;
        Ad ad = adMap.get(adUnitId);
        // The entry is removed before presenting, so each interstitial is shown at most once.
        adMap.remove(adUnitId); // 移除该广告缓存

        InterstitialAd interstitialAd = (InterstitialAd) ad.getAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.i(TAG, "onAdClosed:" + adUnitId);
                if (listener != null) {
                    listener.onADClose(adUnitId);
                }
                // The listener is cleared on close, so the closed ad no longer forwards events.
                interstitialAd.setAdListener(null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.w(TAG, "onAdFailedToLoad when show");

                // The adMap entry is already gone at this point. destroy clears only this unit's
                // native loader, kept natives and shown banner, if any.
                destroy(adUnitId);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.i(TAG, "onAdLeftApplication:" + adUnitId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.i(TAG, "onAdOpened:" + adUnitId);
                if (listener != null) {
                    listener.onADShow(adUnitId);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.w(TAG, "onAdLoaded when show:" + adUnitId);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                if (listener != null) {
                    listener.onADClick(adUnitId);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.i(TAG, "onAdImpression:" + adUnitId);
            }
        });
        // show() takes no activity, so weakRefActivity is not needed for interstitials.
        interstitialAd.show();

    }

    @Override
    public void reset() {
        super.reset();
        // Every pending entry is destroyed before the map is cleared.
        for (Ad ad : adMap.values()) {
            ad.destroy();
        }
        adMap.clear();

        if (nativeAdMap != null) {
            // Native loaders are dropped without any destroy call, so the next loadNativeAd builds
            // new ones.
            nativeAdMap.clear();
        }

        // Every kept native for every unit is destroyed, then the whole map is emptied.
        if (keptNativeMap != null) {
            Iterator<List<Ad>> iterator = keptNativeMap.values().iterator();
            while (iterator.hasNext()) {
                for (Ad ad : iterator.next()) {
                    ad.destroy();
                }
            }
            keptNativeMap.clear();
        }

        // The shown banners are destroyed as well, ending every banner currently on screen.
        for (Ad ad : showedBannerMap.values()) {
            ad.destroy();
        }

        showedBannerMap.clear();
    }

    @Override
    public void destroyShowedBanner(String adUnitId) {
        // Only the banner on screen for this unit is affected. A banner loaded but not yet shown
        // stays in adMap.
        if (showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
            showedBannerMap.remove(adUnitId);
        }
    }

    @Override
    public void destroy(String adUnitId) {
        // destroy clears every piece of per-unit state in four maps: pending entry, native loader,
        // kept natives and shown banner.
        if (adMap.containsKey(adUnitId)) {
            adMap.get(adUnitId).destroy();
            adMap.remove(adUnitId); // 移除该广告缓存
        }

        // Removing the loader pair means the next loadNativeAd for this unit builds a new
        // AdLoader.
        if (nativeAdMap != null && nativeAdMap.containsKey(adUnitId)) {
            nativeAdMap.remove(adUnitId);
        }

        if (keptNativeMap != null && keptNativeMap.containsKey(adUnitId)) {
            for (Ad ad : keptNativeMap.get(adUnitId)) {
                ad.destroy();
            }
            keptNativeMap.remove(adUnitId);
        }


        if (showedBannerMap.containsKey(adUnitId)) {
            showedBannerMap.get(adUnitId).destroy();
            showedBannerMap.remove(adUnitId);
        }
    }

    @Override
    public boolean isValid(String adUnitId) {
        // A missing entry is invalid.
        if (adMap.containsKey(adUnitId)) {
            if (adMap.get(adUnitId).isValid()) {
                return true;
            } else {
                // An invalid entry is destroyed only when it is not loading and mainThread()
                // returns true. Elsewhere it is left in place and only false is returned.
                if (!adMap.get(adUnitId).isLoading() && mainThread()) {
                    destroy(adUnitId); // 无效则释放该广告
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public String getPlatform() {
        return Platform.ADMOB.getName();
    }

    @Override
    public String getSDKVersion() {
        // This returns the version reported by BaseMinovexAd, not one read from the Google
        // library.
        return BaseMinovexAd.getVersion();
    }

    /**
     *
     * Admob 支持开发者设置测试设备。
     *
     * 获取测试设备ID（android_id 的 MD5，大写十六进制）
     * @param c
     * @return
     */
    public static String getAdMobTestDeviceID(Context c) {
        // ANDROID_ID is read from the system secure settings. A null or empty value gives an empty
        // result.
        String androidId = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(androidId)) {
            return "";
        }

        try {
            // The MD5 is computed over the ANDROID_ID bytes in the platform default charset.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(androidId.getBytes());
            // Compute the MD5 digest
            byte[] bytes = messageDigest.digest();

            // Treat the digest as a positive number so it can be formatted as hex.
            BigInteger bigInteger = new BigInteger(1, bytes);

            // Signum 1 keeps the number non-negative when the first digest byte has its top bit
            // set. %032X then pads to 32 uppercase hex digits; for example, a value of 0xAB prints
            // as 30 zeros followed by AB.
            return String.format(Locale.US, "%032X", bigInteger);
        } catch (Exception exception) {
        }
        // Any exception from hashing or formatting gives an empty string instead of propagating.
        return "";
    }

    // Determine the screen width (less decorations) to use for the ad width.

    private com.google.android.gms.ads.AdSize getAdSizeAdaptive() {
        // A stored, uncollected activity is required, so callers must set weakRefActivity before
        // this runs.
        Display display = weakRefActivity.get().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width is converted from pixels to dp and truncated, for example 1080 px at density
        // 2.75 gives 392.72, which becomes 392.
        int adWidth = (int) (widthPixels / density);


        // Google returns an anchored adaptive size for the current orientation at that dp width.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(weakRefActivity.get(), adWidth);
    }

    private static com.google.android.gms.ads.AdSize getAdSize(BannerSize bannerSize){
        // SMART_BANNER is the default for any BannerSize other than the three listed cases.
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.SMART_BANNER;
        // HEIGHT_SMALL maps to BANNER, HEIGHT_MEDIUM to LEADERBOARD and HEIGHT_LARGE to
        // MEDIUM_RECTANGLE.
        switch (bannerSize) {
            case HEIGHT_SMALL:
                adSize = com.google.android.gms.ads.AdSize.BANNER;
                break;
            case HEIGHT_MEDIUM:
                adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
                break;
            case HEIGHT_LARGE:
                adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
                break;
            default:
                break;
        }
        return adSize;
    }

    @Override
    public String getPlatformVersion() {
        // This is a fixed string, not read from the linked library at runtime.
        return "18.3.0.7";
    }



}
