/*
 * Loads and shows Facebook banners and interstitials, keyed by ad unit id. init reads each unit's
 * bidder config and may start AppLovin. A load first records an empty entry and the load listener.
 * It then either hands the unit to its auction object or loads a plain ad, whose FbListener fills
 * the entry and answers the listener. A show must follow a successful load: it checks isValid,
 * takes the entry out, and records the show listener that FbListener later calls for impressions,
 * clicks and closes.
 */
package com.minovex.adsdk.mediation.facebook;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook banners and interstitials. A unit with bidders runs an auction through
 * FacebookBidderBanner or FacebookBidderInterstital; any other unit loads a plain Facebook ad.
 * Ads, load listeners and show listeners are kept by ad unit id, in the maps that the bidder
 * classes read too; an ad leaves its map when it is shown or destroyed.
 */
public class FacebookAdapter extends Adapter {
    private static final String TAG = "ADSDK_FacebookAdapter";

    /**
     * The bidder config ("bidders") of each unit that names a bidder, from the init extras.
     */
    private Map<String, JSONObject> adUnitBidders = new HashMap<>();
    /**
     * Holds one entry per unit from the start of its load; the entry's ad stays null until the
     * load answers. Shows of plain ads, destroy and load errors remove it.
     */
    private Map<String, FacebookAd> bidderMap = new HashMap<>();
    /**
     * Replaced on every load of the unit and read when that load answers.
     */
    private Map<String, IAdLoadListener> bidderLoadListenerMap = new HashMap<>();
    /**
     * Filled at show time, before the ad is displayed, so FbListener finds it for the show
     * callbacks.
     */
    private Map<String, IAdShowListener> bidderShowListenerMap = new HashMap<>();
    /**
     * Auction objects are created on a unit's first load and then reused. A unit listed here takes
     * the bidder path in show and in notifyBidderOnAdShow.
     */
    private Map<String, FacebookBidderBanner> bidderBannerMap = new HashMap<>();
    /**
     * The same, for interstitials.
     */
    private Map<String, FacebookBidderInterstital> bidderInterstitalMap = new HashMap<>();
    /**
     * Weak, so the adapter does not keep the activity alive; only a non-null activity replaces it.
     */
    private WeakReference<Activity> weakRefActivity;
    private Application mApplication;
    /**
     * Set once any unit names that bidder; the |= below never clears it for a later unit.
     */
    private boolean fbConfigBidding = false;
    private boolean applovinConfigBidding = false;
    /**
     * Set from the AppLovin init callback, so it can still be false for loads made just after
     * init.
     */
    private boolean applovinInitSuccess = false;

    @Override
    public void init(Application application, String appId, IInitListener initListener, Map<String, Object> extras) {
        super.init(application, appId, initListener, extras);
        mApplication = application;
        if (extras != null && extras.containsKey("adUnitBidders")) {
            // Keeps the units whose "need_bidder" names a bidder; the bidders that any unit names
            // decide which bid tokens are fetched.
            for (Map.Entry<String, JSONObject> entry : ((Map<String, JSONObject>) extras.get("adUnitBidders")).entrySet()) {
                // A unit without "need_bidder", or with an empty array, loads as a plain ad.
                JSONArray needBidder = entry.getValue().optJSONArray("need_bidder");
                if (needBidder != null && needBidder.length() > 0) {
                    adUnitBidders.put(entry.getKey(), entry.getValue());
                }
                for (int i = 0; needBidder != null && i < needBidder.length(); i++) {
                    JSONObject bidder = needBidder.optJSONObject(i);
                    // Reads the key "platfrom" as spelled, and an entry that is not an object
                    // counts as no name. For example, [{"platfrom":"applovin"}] sets
                    // applovinConfigBidding and leaves fbConfigBidding as it was.
                    String name = bidder == null ? "" : bidder.optString("platfrom", "");
                    fbConfigBidding |= Platform.FACEBOOK.name.equals(name);
                    applovinConfigBidding |= Platform.APPLOVIN.name.equals(name);
                }
            }
        }
        if (applovinConfigBidding) {
            // Started only when some unit names AppLovin.
            AppLovinSdk.getInstance(application).initializeSdk(() -> applovinInitSuccess = true);
        }
        // Called at once, not after the AppLovin init finishes.
        if (initListener != null) {
            initListener.onSuccess();
        }
    }

    @Override
    public void setMainActivity(Activity activity) {
        super.setMainActivity(activity);
        if (activity != null) {
            weakRefActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public void loadBannerAd(String adUnitId, Activity activity, BannerSize bannerSize, IAdLoadListener listener) {
        super.loadBannerAd(adUnitId, activity, bannerSize, listener);
        // Runs before either path, so both the auction and FbListener find an entry and a
        // listener; any earlier entry of the unit is replaced.
        startLoad(adUnitId, activity, listener);
        JSONObject bidders = adUnitBidders.get(adUnitId);
        if (bidders != null) {
            FacebookBidderBanner bidderBanner = bidderBannerMap.get(adUnitId);
            if (bidderBanner == null) {
                bidderBanner = new FacebookBidderBanner(this);
                bidderBannerMap.put(adUnitId, bidderBanner);
            }
            // Rebuilt from the unit's bidder config on every load, after which the bid tokens are
            // fetched; the plain load below is skipped.
            bidderBanner.createBidderingWaterfall(adUnitId, bidders);
            bidderBanner.setAdUnitId(adUnitId);
            bidderBanner.executeBidTokenTask();
            return;
        }
        // Built on the application context with the size from getAdSize; FbListener fills the
        // entry when the load answers.
        FbBannerView adView = new FbBannerView(mApplication, adUnitId, getAdSize(bannerSize));
        adView.setAdListener(new FbListener(adUnitId, AdType.BANNER));
        adView.loadAd();
    }

    @Override
    public void loadInterstitialAd(String adUnitId, Activity activity, IAdLoadListener listener) {
        super.loadInterstitialAd(adUnitId, activity, listener);
        startLoad(adUnitId, activity, listener);
        JSONObject bidders = adUnitBidders.get(adUnitId);
        if (bidders != null) {
            FacebookBidderInterstital bidderInterstital = bidderInterstitalMap.get(adUnitId);
            if (bidderInterstital == null) {
                bidderInterstital = new FacebookBidderInterstital(this);
                bidderInterstitalMap.put(adUnitId, bidderInterstital);
            }
            bidderInterstital.createBidderingWaterfall(adUnitId, bidders);
            bidderInterstital.setAdUnitId(adUnitId);
            bidderInterstital.executeBidTokenTask();
            return;
        }
        // As for banners: the application context, and an FbListener that fills the entry.
        InterstitialAd interstitialAd = new InterstitialAd(mApplication, adUnitId);
        interstitialAd.setAdListener(new FbListener(adUnitId, AdType.INTERSTITIAL));
        interstitialAd.loadAd();
    }

    /**
     * The unit's entry exists, without an ad, until its load answers.
     */
    private void startLoad(String adUnitId, Activity activity, IAdLoadListener listener) {
        setMainActivity(activity);
        bidderMap.put(adUnitId, new FacebookAd());
        bidderLoadListenerMap.put(adUnitId, listener);
    }

    @Override
    public void showBannerAd(String adUnitId, ViewGroup viewGroup, IAdShowListener listener) {
        super.showBannerAd(adUnitId, viewGroup, listener);
        // Guards the removal and casts below: a unit that is not loaded or already shown gets
        // InvalidAd.
        if (!isValid(adUnitId)) {
            if (listener != null) {
                listener.onError(adUnitId, AdError.InvalidAd);
            }
            return;
        }
        // Taking the entry out makes isValid false, so a second show of the same load gets
        // InvalidAd.
        AdView adView = (AdView) bidderMap.remove(adUnitId).getAd();
        bidderShowListenerMap.put(adUnitId, listener);
        if (bidderBannerMap.containsKey(adUnitId)) {
            // The won banner still has the auction's load listener; the show callbacks come here.
            adView.setAdListener(new FbListener(adUnitId, AdType.BANNER));
            // Hands the container and the show listener to the auction object.
            bidderBannerMap.get(adUnitId).showBidderBanner(adUnitId, viewGroup, listener);
            return;
        }
        // Clears the container first, so it holds only this banner.
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.removeAllViews();
        viewGroup.addView(adView);
    }

    @Override
    public void showInterstitialAd(String adUnitId, IAdShowListener listener) {
        super.showInterstitialAd(adUnitId, listener);
        if (!isValid(adUnitId)) {
            if (listener != null) {
                listener.onError(adUnitId, AdError.InvalidAd);
            }
            return;
        }
        // Stored before the show so the display callbacks find it.
        bidderShowListenerMap.put(adUnitId, listener);
        if (bidderInterstitalMap.containsKey(adUnitId)) {
            bidderInterstitalMap.get(adUnitId).showBidderInterstital(adUnitId);
            return;
        }
        ((InterstitialAd) bidderMap.remove(adUnitId).getAd()).show();
    }

    /**
     * Tells the auction of the shown unit which entry won.
     */
    @Override
    public void notifyBidderOnAdShow(String adUnitId, AdType adType) {
        super.notifyBidderOnAdShow(adUnitId, adType);
        // Units without an auction object do nothing here.
        if (adType == AdType.BANNER && bidderBannerMap.containsKey(adUnitId)) {
            bidderBannerMap.get(adUnitId).notifyBiddingKit(adUnitId);
        } else if (adType == AdType.INTERSTITIAL && bidderInterstitalMap.containsKey(adUnitId)) {
            bidderInterstitalMap.get(adUnitId).notifyBiddingKit(adUnitId);
        }
    }

    @Override
    public void destroy(String adUnitId) {
        // If the ad is still null because its load is running, the entry is just dropped, and a
        // late onAdLoaded then finds no entry and is ignored. Ads of other kinds are dropped
        // without a destroy call.
        FacebookAd facebookAd = bidderMap.remove(adUnitId);
        if (facebookAd != null && facebookAd.getAd() instanceof AdView) {
            ((AdView) facebookAd.getAd()).destroy();
        } else if (facebookAd != null && facebookAd.getAd() instanceof InterstitialAd) {
            ((InterstitialAd) facebookAd.getAd()).destroy();
        }
    }

    /**
     * A loaded ad that has not been shown; a Facebook interstitial must still be loaded.
     */
    @Override
    public boolean isValid(String adUnitId) {
        FacebookAd facebookAd = bidderMap.get(adUnitId);
        if (facebookAd == null || facebookAd.getAd() == null) {
            return false;
        }
        // A banner is valid once its ad is set; an interstitial also needs isAdLoaded.
        return !(facebookAd.getAd() instanceof InterstitialAd) || ((InterstitialAd) facebookAd.getAd()).isAdLoaded();
    }

    @Override
    public String getPlatform() {
        return Platform.FACEBOOK.getName();
    }

    @Override
    public String getSDKVersion() {
        return BaseMinovexAd.getVersion();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed string, not read from the SDK.
        return "5.8.0";
    }

    public WeakReference<Activity> getWeakRefActivity() {
        return weakRefActivity;
    }

    public Application getmApplication() {
        return mApplication;
    }

    public Map<String, FacebookAd> getBidderMap() {
        return bidderMap;
    }

    public Map<String, IAdLoadListener> getBidderLoadListenerMap() {
        return bidderLoadListenerMap;
    }

    public Map<String, IAdShowListener> getBidderShowListenerMap() {
        return bidderShowListenerMap;
    }

    /**
     * Some unit names AppLovin as a bidder and the AppLovin SDK has started.
     */
    public boolean getApplovinConfigBiddingAndInitSuccess() {
        // True only after the callback posted in init has run.
        return applovinConfigBidding && applovinInitSuccess;
    }

    /**
     * Some unit names Facebook as a bidder.
     */
    public boolean getFbConfigBidding() {
        return fbConfigBidding;
    }

    /**
     * Maps Facebook's no-fill, network and too-frequent codes to the shared constants, so identity
     * checks on them work. Any other code becomes a copy of AdLoadFail: code 1234 keeps error code
     * 5 and names 1234 in the message.
     */
    public static void onLoadError(String adUnitId, com.facebook.ads.AdError adError, IAdLoadListener listener) {
        LogUtil.w(TAG, "load fail: " + adUnitId + ": " + adError.getErrorCode() + " " + adError.getErrorMessage());
        if (adError.getErrorCode() == com.facebook.ads.AdError.NO_FILL.getErrorCode()) {
            onLoadError(adUnitId, AdError.NoFill, listener);
        } else if (adError.getErrorCode() == com.facebook.ads.AdError.NETWORK_ERROR.getErrorCode()) {
            onLoadError(adUnitId, AdError.NetwrokError, listener);
        } else if (adError.getErrorCode() == com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY.getErrorCode()) {
            onLoadError(adUnitId, AdError.AdLoadFail_FB_TOO_FREQUENCY, listener);
        } else {
            onLoadError(adUnitId, AdError.AdLoadFail.extra("Facebook: errorCode=" + adError.getErrorCode()), listener);
        }
    }

    public static void onLoadError(String adUnitId, AdError adError, IAdLoadListener listener) {
        // A null listener drops the error.
        if (listener != null) {
            listener.onError(adUnitId, adError);
        }
    }

    static com.facebook.ads.AdSize getAdSize(BannerSize bannerSize) {
        // HEIGHT_SMALL falls to the default, 50 high; medium is 90 high, and large is the 250-high
        // rectangle.
        switch (bannerSize) {
            case HEIGHT_MEDIUM:
                return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
            case HEIGHT_LARGE:
                return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
            default:
                return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }
    }

    /**
     * Callbacks of a plain ad, and the show callbacks of a won banner. The listeners are looked up
     * by unit id when a callback comes.
     */
    class FbListener implements InterstitialAdListener {
        private final String adUnitId;
        private final AdType adType;

        FbListener(String adUnitId, AdType adType) {
            this.adUnitId = adUnitId;
            this.adType = adType;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.i(TAG, adType.getName() + " ad loaded " + adUnitId);
            // If the unit was destroyed, shown or failed meanwhile, it has no entry, and its late
            // load is ignored.
            if (bidderMap.containsKey(adUnitId)) {
                bidderMap.get(adUnitId).setAd(ad);
                if (bidderLoadListenerMap.get(adUnitId) != null) {
                    bidderLoadListenerMap.get(adUnitId).onSuccess(adUnitId);
                }
            }
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            // Only a load still waiting for its ad fails; a shown ad's error is only logged.
            if (bidderMap.containsKey(adUnitId) && bidderMap.get(adUnitId).getAd() == null) {
                // Removing the entry ends the load; any later error of this ad goes to the log
                // branch.
                bidderMap.remove(adUnitId);
                onLoadError(adUnitId, adError, bidderLoadListenerMap.get(adUnitId));
            } else {
                LogUtil.w(TAG, "onError when show: " + adUnitId + ": " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (bidderShowListenerMap.get(adUnitId) != null) {
                bidderShowListenerMap.get(adUnitId).onADClick(adUnitId);
            }
        }

        /**
         * A banner counts as shown at its impression.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            // Interstitials report onADShow from onInterstitialDisplayed instead, so each show is
            // reported once.
            if (adType == AdType.BANNER && bidderShowListenerMap.get(adUnitId) != null) {
                bidderShowListenerMap.get(adUnitId).onADShow(adUnitId);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (bidderShowListenerMap.get(adUnitId) != null) {
                bidderShowListenerMap.get(adUnitId).onADShow(adUnitId);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (bidderShowListenerMap.get(adUnitId) != null) {
                bidderShowListenerMap.get(adUnitId).onADClose(adUnitId);
            }
        }
    }
}
