/*
 * Runs a header-bidding auction for one banner unit and loads the winning ad.
 * createBidderingWaterfall fills the waterfall and the Facebook app and placement ids from a JSON
 * config. executeBidTokenTask then fetches Facebook and AppLovin bid tokens off the main thread
 * and, if the adapter's activity is still alive, onBidTokenReady builds the segments and bidders
 * and starts requestBidding. The result either loads a Facebook AdView or an AppLovin ad, or
 * reports no fill through the adapter's listener maps. The winner is kept per unit until
 * notifyBiddingKit reports it, and showBidderBanner puts the loaded AdView into a container.
 */
package com.minovex.adsdk.mediation.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.abtesting.ABAuction;
import com.facebook.biddingkit.abtesting.ABTestSegment;
import com.facebook.biddingkit.applovin.AppLovinBidder;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.gen.TapjoyAdFormat;
import com.facebook.biddingkit.tapjoy.TapjoyBidder;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.mediation.facebook.biddering.ABTestImpl;
import com.minovex.adsdk.mediation.facebook.biddering.WaterfallEntryImpl;
import com.minovex.adsdk.mediation.facebook.biddering.WaterfallImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookBidderBanner {

    /**
     * Key passed to the Tapjoy bidder builder in createTapjoyBidder.
     */
    static final String TAPJOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";

    /**
     * Facebook app id taken from config; it stays "" when no Facebook entry carries one, and a
     * later createBidderingWaterfall call does not reset it.
     */
    private String mAppid = "";
    /**
     * Placement of the last config entry whose adunitid matches; need_bidder entries are read
     * after no_bidder ones, so theirs wins.
     */
    private String mPlacementid = "";
    /**
     * Set only from a matching need_bidder entry; requestBidding uses it as the key for the
     * bid-result listener.
     */
    private String mAdunitId = "";

    /**
     * Unit id handed to BidTokenTask; setAdUnitId must run before executeBidTokenTask, or the
     * auction runs for "".
     */
    private String adUnitId = "";
    /**
     * Rebuilt by each createBidderingWaterfall call, which must precede requestBidding so the
     * auction has a waterfall.
     */
    WaterfallImpl mWaterfall;
    private ABTestImpl mBiddingSegment;
    Bidder mFacebookBidder = null;
    Bidder mApplovinBidder = null;
    Bidder mTapjoyBidder = null;
    /**
     * Winning entry per ad unit, held from auction completion until notifyBiddingKit removes it; a
     * new auction for the same unit overwrites it.
     */
    HashMap<String, WaterfallEntry> notifyBiddingKitMap = new HashMap<>();


    /**
     * The most recent auction; notifyBiddingKit reports through whichever auction is current.
     */
    ABAuction abAuction = null;

    //竞价分组段
    ABTestSegment facebookSegment = null;
    ABTestSegment tapjoySegment = null;
    ABTestSegment applovinSegment = null;

    /**
     * Set only by loadFacebookAd and destroyed at the start of each requestBidding.
     */
    AdView adView;

    FacebookAdapter mFacebookAdapter;

    public FacebookBidderBanner(FacebookAdapter adapter) {
        mFacebookAdapter = adapter;
    }

    /**
     * The waterfall is replaced even for a null config, leaving it empty. A parse error, such as a
     * missing "no_bidder" or "need_bidder" array or a non-object element, stops reading and keeps
     * the entries inserted so far.
     */
    void createBidderingWaterfall(String adUnitId, JSONObject biddersConfig) {
        mWaterfall = new WaterfallImpl();
        if (biddersConfig == null) {
            return;
        }
        try {
            JSONArray no_bidder_array = biddersConfig.getJSONArray("no_bidder"); //不参与竞价的平台
            int length = no_bidder_array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = (JSONObject) no_bidder_array.get(i);
                String adunitid = jsonObject.optString("adunitid", "");
                String name = jsonObject.optString("platfrom", "");
                double ecpm = jsonObject.optDouble("ecpm", 0);
                LogUtil.i("ADSDK_FacebookAdapter", "water fall name = " + name + "  ecpm = " + ecpm);
                // These entries carry no bid; a missing "ecpm" makes them bid 0. Config ecpm is in
                // dollars and the waterfall works in cents.
                mWaterfall.insert(new WaterfallEntryImpl(null, ecpm * 100, name));
                // Fills mAppid only while it is empty, so the first Facebook entry with a
                // non-empty appid is kept.
                if (name.equals(Platform.FACEBOOK.getName()) && TextUtils.isEmpty(mAppid)) {
                    mAppid = jsonObject.optString("appid", "");
                }

                // The adUnitId parameter here shadows the field of the same name.
                if (adUnitId.equals(adunitid)) {
                    mPlacementid = jsonObject.optString("placementid", "");

                }
            }


            JSONArray bidder_array = biddersConfig.getJSONArray("need_bidder"); //需要加入竞价的平台
            int length2 = bidder_array.length();
            for (int i = 0; i < length2; i++) {
                JSONObject jsonObject = (JSONObject) bidder_array.get(i);
                String name = jsonObject.optString("platfrom", "");
                String adid = jsonObject.optString("adunitid", "");
                LogUtil.i("ADSDK_FacebookAdapter", "bidder  name = " + name + "  adid = " + adid);
                // A match here overrides any placement found in the no_bidder loop and also sets
                // mAdunitId.
                if (adUnitId.equals(adid)) {
                    mPlacementid = jsonObject.optString("placementid", "");
                    mAdunitId = jsonObject.optString("adunitid", "");
                }

                if (name.equals(Platform.FACEBOOK.getName()) && TextUtils.isEmpty(mAppid)) {
                    mAppid = jsonObject.optString("appid", "");
                }
            }


        } catch (Exception e) {
            LogUtil.e("ADSDK_FacebookAdapter", "FacebookBidderRewarded  exception = " + e.getMessage());
        }
    }

    /**
     * Uses the adUnitId field, not the id given to createBidderingWaterfall.
     */
    void executeBidTokenTask() {
        BidTokenTask task = new BidTokenTask(this, adUnitId);
        task.execute();
    }

    public WeakReference<Activity> getWeakRefActivity() {
        return mFacebookAdapter.getWeakRefActivity();
    }

    /**
     * Runs on the main thread from BidTokenTask.onPostExecute. Segments and bidders are rebuilt on
     * every call, and either token may be empty, since the task only logs that case.
     */
    public void onBidTokenReady(String applovinBidToken, String facebookBidToken, String adUnitId) {
        createSegment();
        mApplovinBidder = createAppLovinBidder(applovinBidToken);
        mFacebookBidder = createFacebookBidder(facebookBidToken);
        requestBidding(adUnitId);
    }


    /**
     * Puts mFacebookBidder and mApplovinBidder into the auction as they are, so onBidTokenReady
     * must have built them first.
     */
    public void requestBidding(final String adUnitId) {
        // Frees the previous Facebook banner before this auction may create a new one.
        destroyBidderAd();
        LogUtil.i("ADSDK_FacebookAdapter", "requestBidding()  adUnitId = " + adUnitId);
        abAuction = new ABAuction.Builder(mBiddingSegment).addBidder(facebookSegment, mFacebookBidder).addBidder(applovinSegment, mApplovinBidder).build();
        abAuction.startABAuction(mWaterfall, new AuctionListener() {
            @Override
            public void onAuctionCompleted(Waterfall waterfall) {
                // With no config entry and no bid the auction is lost as well.
                if (!waterfall.entries().iterator().hasNext()) {
                    failCallback(adUnitId);
                    return;
                }
                // 只关心出价最高的一项
                WaterfallEntry highestBidder = waterfall.entries().iterator().next();

                LogUtil.i("ADSDK_FacebookAdapter", "onAuctionCompleted()  价值最高的广告 平台 = " + highestBidder.getEntryName());

                String entryName = highestBidder.getEntryName();
                // Bidders name their entries FACEBOOK_BIDDER or APPLOVIN_BIDDER, while config
                // entries carry their "platfrom" value, so a config entry winning falls to the
                // branch below.
                if (entryName.equals("FACEBOOK_BIDDER")) { // 竞价成功facebook
                    loadFacebookAd(highestBidder.getBid(), new FacebookBannerListener(adUnitId));
                }


                if (highestBidder.getEntryName().equals("APPLOVIN_BIDDER")) {  // 竞价成功applovin
                    loadAppLovinAd(highestBidder.getBid(), new ApplovinListener());
                }

                //三方竞价失败--走聚合平台流程
                if (!entryName.equals("FACEBOOK_BIDDER") && !entryName.equals("APPLOVIN_BIDDER") ) {
                    failCallback(adUnitId);
                }


                // Runs for every non-empty result, a config winner included, right after
                // failCallback; cents go back to dollars, e.g. 150 becomes 1.5.
                JSONObject params = new JSONObject();
                try {
                    params.put("adunitid", adUnitId);
                    params.put("ecpm", (highestBidder.getCPMCents() / 100.0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is looked up by mAdunitId from the need_bidder config, while the
                // other callbacks use the auction's adUnitId.
                if (mFacebookAdapter.getmIbidderLoadListener(mAdunitId) != null) {
                    mFacebookAdapter.getmIbidderLoadListener(mAdunitId).bidderLoadSuccess(params);
                }

                // Stored whichever entry won, including config entries whose load was never
                // started.
                notifyBiddingKitMap.put(adUnitId, highestBidder);
            }

        });
    }

    /**
     * A lost auction: the entry is dropped from the bidder map before no fill is reported, so
     * onLoadError sees it gone.
     */
    private void failCallback(String adUnitId) {
        mFacebookAdapter.getBidderMap().remove(adUnitId);
        if (mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId) != null) {
            // Reported only when a load listener is registered for the unit; otherwise the loss
            // produces no callback.
            FacebookAdapter.onLoadError(adUnitId, new AdError(AdError.NO_FILL.getErrorCode(), "no fill"), mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId));
        }
    }

    //加载facebook竞价
    private void loadFacebookAd(Bid bid, AdListener adListener) {
        LogUtil.i("ADSDK_FacebookAdapter", "bidder  loadFacebookAd() ");
        // The placement comes from the winning bid, and the size is always HEIGHT_SMALL.
        adView = new AdView(getBaseContext(), bid.getPlacementId(), FacebookAdapter.getAdSize(BannerSize.HEIGHT_SMALL));
        adView.setAdListener(adListener);
        // The load result goes to the listener set above, which updates the adapter's bidder map.
        adView.loadAdFromBid(bid.getPayload());
    }

    //加载 applovin竞价广告
    private void loadAppLovinAd(Bid bid, AppLovinAdLoadListener appLovinAdLoadListener) {
        LogUtil.i("ADSDK_FacebookAdapter", "bidder  loadAppLovinAd() ");
        // The outcome reaches ApplovinListener, which only logs, so an AppLovin win calls neither
        // the adapter's success nor its error listener.
        AppLovinSdk.getInstance(getBaseContext()).getAdService().loadNextAdForAdToken(bid.getPayload(), appLovinAdLoadListener);
    }


    /**
     * Clears the container and makes it visible before adding the AdView from the most recent
     * Facebook win, so only that banner shows.
     */
    void showBidderBanner(String adUnitId, ViewGroup container, Adapter.IAdShowListener adShowListener) {
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(adView);
    }

    // 创建合适的segment
    private void createSegment() {

        // Tapjoy gets a segment here, but requestBidding adds bidders only for the Facebook and
        // AppLovin segments.
        mBiddingSegment = new ABTestImpl();
        facebookSegment = new ABTestSegment() {
            @Override
            public String getSegment() {
                return Platform.FACEBOOK.getName();
            }
        };

        tapjoySegment = new ABTestSegment() {
            @Override
            public String getSegment() {
                return Platform.TAPJOY.getName();
            }
        };

        applovinSegment = new ABTestSegment() {
            @Override
            public String getSegment() {
                return Platform.APPLOVIN.getName();
            }
        };
        mBiddingSegment.addSegment(facebookSegment);
        mBiddingSegment.addSegment(tapjoySegment);
        mBiddingSegment.addSegment(applovinSegment);

        // Makes Facebook the current segment of the A/B test the auction is built with.
        mBiddingSegment.setCurrent(facebookSegment);
    }

    // 创建applovin 标价
    private Bidder createAppLovinBidder(String appLovinBidToken) {
        // The package name of your app.
        String bundle = getBaseContext().getPackageName();
        // App platform.
        String platform = "Android";
        // The AppLovin ad format of the ad being loaded.
        AppLovinAdFormat adFormat = AppLovinAdFormat.BANNER;
        // The bundle is the package name of the adapter's application context.
        return new AppLovinBidder.Builder(bundle, platform, adFormat, appLovinBidToken)
                .build();
    }


    // 创建facebook 标价
    private Bidder createFacebookBidder(String facebookBidToken) {
        // Uses mAppid and mPlacementid from config, which stay "" if no matching entry was found.
        FacebookBidder.Builder facebookBidderBuilder = new FacebookBidder.Builder(mAppid, mPlacementid, FacebookAdBidFormat.BANNER_320_50,
                facebookBidToken);
        // When BaseMinovexAd.isOnline() is false, test mode is switched on both globally in
        // AdSettings and on this bidder.
        if (!BaseMinovexAd.isOnline()) { //线下
            AdSettings.setTestMode(true);
            facebookBidderBuilder.setTestMode(true);
        }

        return facebookBidderBuilder.build();
    }

    // 创建 tapjoy 标价
    Bidder createTapjoyBidder(String tapjoyBidToken) {
        // Also stores the bidder in mTapjoyBidder; mAdunitId is "" until a need_bidder entry
        // matches.
        return mTapjoyBidder = new TapjoyBidder.Builder(TAPJOY_SDK_KEY, mAdunitId, TapjoyAdFormat.REWARDED_VIDEO, tapjoyBidToken)
                .setTestMode(true)
                .build();
    }

    /**
     * Uses the adapter's application, so loads and token calls do not hold an activity.
     */
    private Context getBaseContext() {
        return mFacebookAdapter.getmApplication();
    }


    private void destroyBidderAd() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setmTapjoyBidder(Bidder mTapjoyBidder) {
        this.mTapjoyBidder = mTapjoyBidder;
    }


    // 竞价结果上报,只上报竞价成功者
    // Only the shown unit's winner is reported, once.
    void notifyBiddingKit(String adUnitId) {
        // Removing first makes a second call for the same unit do nothing.
        WaterfallEntry waterfallEntry = notifyBiddingKitMap.remove(adUnitId);
        if (waterfallEntry != null && abAuction != null) {
            abAuction.notifyDisplayWinner(waterfallEntry);
        }
    }


    // Applovin 加载的广告的回调
    class ApplovinListener implements AppLovinAdLoadListener {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            LogUtil.i("ADSDK_FacebookAdapter", "facebook bidding,    applovin   token  interstital load_success");
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            LogUtil.i("ADSDK_FacebookAdapter", "facebook bidding,    applovin   token  interstital load_fail  errorCode = " + errorCode);
        }
    }


    //facebook 竞价广告加载的回调
    class FacebookBannerListener implements AdListener {

        String adUnitId;

        public FacebookBannerListener(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            LogUtil.i("ADSDK_FacebookAdapter", "facebook bidding    token  interstital load_fail" + "    error_code =  " + adError.getErrorCode() + "  msg = " + adError.getErrorMessage());
            // Same order as failCallback: the bidder entry is dropped before the error is
            // forwarded.
            mFacebookAdapter.getBidderMap().remove(adUnitId);
            if (mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId) != null) {
                FacebookAdapter.onLoadError(adUnitId, adError, mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId));
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.i("ADSDK_FacebookAdapter", "facebook bidding    token  interstital load_success");
            // The ad is attached only to an existing bidder entry; success is reported even when
            // no entry exists.
            if (mFacebookAdapter.getBidderMap().containsKey(adUnitId)) {
                mFacebookAdapter.getBidderMap().get(adUnitId).setAd(ad);
            }
            if (mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId) != null) {
                mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId).onSuccess(adUnitId);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.i("ADSDK_FacebookAdapter", "onAdClicked called when load");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LogUtil.w("ADSDK_FacebookAdapter", "onLoggingImpression called when load");
        }
    }


    // 异步获取投标Token
    private static class BidTokenTask extends AsyncTask<Void, Void, BidTokenTask.Tokens> {

        FacebookBidderBanner facebookBidderBanner;
        String adUnitId;

        BidTokenTask(FacebookBidderBanner bidderBanner, String adUnitId) {
            this.facebookBidderBanner = bidderBanner;
            this.adUnitId = adUnitId;
        }

        @Override
        protected Tokens doInBackground(Void... params) {
            String applovinBidToken;
            String facebookBidToken;
            facebookBidToken = BidderTokenProvider.getBidderToken(facebookBidderBanner.getBaseContext());
            applovinBidToken = AppLovinSdk.getInstance(facebookBidderBanner.getBaseContext()).getAdService().getBidToken();

            if (TextUtils.isEmpty(facebookBidToken)) {
                LogUtil.i("ADSDK_FacebookAdapter", "doInBackground  not have facebookBidToken ");
            }
            if (TextUtils.isEmpty(applovinBidToken)) {
                LogUtil.i("ADSDK_FacebookAdapter", "doInBackground  not have appLovinBidToken ");
            }
            return new Tokens(applovinBidToken, facebookBidToken);
        }

        @Override
        protected void onPostExecute(Tokens tokens) {
            // 需要验证一下activity是否有效
            if (facebookBidderBanner == null) {
                return;
            }

            // If the adapter's activity is gone or finishing, no auction starts and no callback is
            // made.
            Activity activity = null;
            if (facebookBidderBanner.getWeakRefActivity() != null) {
                activity = facebookBidderBanner.getWeakRefActivity().get();
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            facebookBidderBanner.onBidTokenReady(tokens.mApplovinBidToken, tokens.mFacebookBidToken, adUnitId);
        }

        /**
         * Carries both token strings from the worker thread to onPostExecute; either may be null
         * or empty.
         */
        public static class Tokens {
            private String mApplovinBidToken;
            private String mFacebookBidToken;

            public Tokens(String applovinBidToken, String facebookBidToken) {
                this.mApplovinBidToken = applovinBidToken;
                this.mFacebookBidToken = facebookBidToken;
            }
        }
    }

}
