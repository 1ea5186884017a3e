/*
 * Runs a header-bidding auction for interstitial ads with Facebook BiddingKit, then loads and
 * shows the winning Facebook or AppLovin ad. Config JSON passed to createBidderingWaterfall builds
 * a waterfall of fixed-price entries and a list of allowed bidder names. executeBidTokenTask then
 * fetches bid tokens off the main thread, and onBidTokenReady builds bidders and starts the
 * auction. When a bidder entry ranks first, its ad is loaded from the bid payload, and load, show,
 * click and close results go to listeners that FacebookAdapter keeps per ad unit id. setAdUnitId
 * and createBidderingWaterfall must run before executeBidTokenTask, and notifyBiddingKit reports
 * the shown winner afterwards.
 */
package com.minovex.adsdk.mediation.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.applovin.AppLovinBidder;
import com.facebook.biddingkit.auction.Auction;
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
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.mediation.facebook.biddering.WaterfallEntryImpl;
import com.minovex.adsdk.mediation.facebook.biddering.WaterfallImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of the latest auction: the waterfall, bidders and auction fields are replaced by
 * later calls, while the maps keep one entry per ad unit id.
 */
public class FacebookBidderInterstital {

    /**
     * Log tag for every log line here, including those from the nested task and listeners.
     */
    private static final String ADSDK_FacebookAdapter = "ADSDK_FacebookAdapter";

    static final String TAPJOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";

    /**
     * Facebook app id from the first Facebook-named config entry with a non-empty appid; once set
     * it is kept across later configs.
     */
    private String mAppid = "";
    /**
     * Placement id from the config entry whose adunitid matches the requested ad unit; a later
     * match overwrites it.
     */
    private String mPlacementid = "";
    /**
     * The token task, the AppLovin load listener and the win-price reports all read this field
     * instead of carrying their own id.
     */
    private String mAdunitId = "";

    /**
     * Most recently built auction; notifyBiddingKit reports display winners to this instance.
     */
    private Auction abAuction = null;
    AuctionListener mAuctionListener;
    WaterfallImpl mWaterfall;
    /**
     * Platform names allowed to bid, parsed from "need_bidder"; requestBidding adds a bidder only
     * if its name is in this list.
     */
    List<String> mBidders;

    /**
     * One token task per ad unit id, kept so notifyBiddingKit can cancel it; a new task for the
     * same id replaces the stored one.
     */
    private HashMap<String, BidTokenTask> bidderAsyncTask;
    private Bidder mFacebookBidder = null;
    private Bidder mApplovinBidder = null;
    private Bidder mTapjoyBidder = null;
    FacebookAdapter mFacebookAdapter;


    /**
     * Keyed by ad unit id, filled in onAuctionCompleted and created lazily on first use.
     */
    private HashMap<String, WaterfallEntry> notifyBiddingKitMap;//record winning bid entry

    /**
     * Per ad unit, a JSON summary of the winning bid (adunitid, ecpm in dollars, winbidder) passed
     * to the adapter's bidder listener on load and on show.
     */
    private HashMap<String, JSONObject> mWinPriceResultMap;


    /**
     * Only stores the adapter; mWaterfall stays null and the maps stay unset until the methods
     * that use them create them.
     */
    public FacebookBidderInterstital(FacebookAdapter adapter) {

        this.mFacebookAdapter = adapter;

    }



    /**
     * With a null config the new waterfall stays empty and mBidders keeps its previous names. A
     * missing array or a non-object element throws; the exception is logged and parsing stops
     * there, keeping whatever was added before it.
     */
    void createBidderingWaterfall(String adId, JSONObject biddersConfig) {
        // A fresh waterfall each call, so price entries from an earlier config do not carry over.
        mWaterfall = new WaterfallImpl();

        if (biddersConfig == null) {
            return;
        }

        try {
            JSONArray noBidderValues = biddersConfig.getJSONArray("no_bidder");
            int noBidderNumber = noBidderValues.length();
            for (int i = 0; i < noBidderNumber; i++) {
                JSONObject object = (JSONObject) noBidderValues.get(i);
                String otherAdid = object.optString("adunitid", "");
                String name = object.optString("platfrom", "");
                // The ecpm is read in dollars; a missing or non-numeric value gives 0.
                double ecpm = object.optDouble("ecpm", 0);
                LogUtil.i(ADSDK_FacebookAdapter, "water fall name = " + name + "  ecpm = " + ecpm);


                // The null bid marks this as a configured price rather than a bidder; for example,
                // ecpm 1.25 becomes an entry of 125.0 cents.
                WaterfallEntryImpl waterfallEntry = new WaterfallEntryImpl(null,
                        ecpm * 100, // Convert to cents
                        name);


                mWaterfall.insert(waterfallEntry);

                setAppIdPlacementID(adId, object, name, otherAdid);

            }

            // If "need_bidder" is absent this throws before the clear below, so mBidders keeps its
            // earlier names.
            JSONArray bidderValues = biddersConfig.getJSONArray("need_bidder");
            int biddersNumber = bidderValues.length();
            if (mBidders == null) {
                mBidders = new ArrayList<>();
            }
            // The list is cleared once, then gathers the bidders of every "need_bidder" entry.
            mBidders.clear();
            for (int i = 0; i < biddersNumber; i++) {
                JSONObject object = (JSONObject) bidderValues.get(i);
                String name = object.optString("platfrom", "");
                String otherAdid = object.optString("adunitid", "");
                String bidders = object.optString("bidders", "");

                // A value such as "[a, b]" becomes "a" and "b" after the brackets are stripped and
                // each part is trimmed.
                String[] split = bidders.split(",");
                int size = split.length;
                for (int j = 0; j < size; j++) {
                    mBidders.add(split[j].replace("[", "").replace("]", "").trim());
                }

                LogUtil.i(ADSDK_FacebookAdapter, "bidder  name = " + name + "  adid = " + otherAdid);

                setAppIdPlacementID(adId, object, name, otherAdid);

            }

        } catch (Exception e) {
            LogUtil.e(ADSDK_FacebookAdapter, "createBidderingWaterfall()  exception = " + e.getMessage());
        }
    }

    /**
     * Entries from both arrays pass through here, so the last entry whose adunitid matches sets
     * the placement id. adId must be non-null: equals on null throws, and createBidderingWaterfall
     * catches and logs it.
     */
    private void setAppIdPlacementID(String adId, JSONObject object, String name, String otherAdid) {
        if (adId.equals(otherAdid)) {

            mPlacementid = object.optString("placementid", "");
        }

        if (name.equals(Platform.FACEBOOK.getName())) {

            // An empty appid on one Facebook entry leaves mAppid empty, so a later Facebook entry
            // can still fill it.
            if (TextUtils.isEmpty(mAppid)) {
                mAppid = object.optString("appid", "");
            }
        }
    }



    /**
     * Which tokens are fetched depends on the adapter's AppLovin and Facebook bidding flags read
     * at this moment; the tokens come back through onBidTokenReady on the main thread.
     */
    void executeBidTokenTask() {
        LogUtil.i(ADSDK_FacebookAdapter, "executeBidTokenTask()  interstitial  mAdunitId = " + mAdunitId);
        BidTokenTask bidTokenTask = new BidTokenTask(this, mAdunitId, mFacebookAdapter.getApplovinConfigBiddingAndInitSuccess(), mFacebookAdapter.getFbConfigBidding());
        // The map must exist before the put on the next line.
        initBidderAsync();
        bidderAsyncTask.put(mAdunitId, bidTokenTask);
        bidTokenTask.execute();
    }

    private void initBidderAsync() {
        if (bidderAsyncTask == null) {
            bidderAsyncTask = new HashMap<>();
        }
    }


    private void initBidderWaterfallResultMap() {
        if (notifyBiddingKitMap == null) {
            notifyBiddingKitMap = new HashMap<>();
        }
    }

    private void initWinPriceResultMap() {
        if (mWinPriceResultMap == null) {
            mWinPriceResultMap = new HashMap<>();
        }
    }


    /**
     * The token task reads this to skip the auction once the activity is gone or finishing.
     */
    public WeakReference<Activity> getWeakRefActivity() {
        return mFacebookAdapter.getWeakRefActivity();
    }


    /**
     * A bidder is replaced only when its new token is non-empty. An empty token leaves the bidder
     * from an earlier call in its field, where requestBidding can still add it.
     */
    public void onBidTokenReady(String applovinBidToken, String facebookBidToken, String adUnitId) {

        //Create a bidder for each platform that returned a bidding token
        if (!TextUtils.isEmpty(applovinBidToken)) {
            mApplovinBidder = createAppLovinBidder(applovinBidToken);
        }
        if (!TextUtils.isEmpty(facebookBidToken)) {
            mFacebookBidder = createFacebookBidder(facebookBidToken);
        }
        requestBidding(adUnitId);
    }



    /**
     * Only bidders that exist and are named in mBidders join the auction; with neither, the
     * auction runs over the configured waterfall entries alone. The listener below turns the
     * result into a load or a no-fill.
     */
    public void requestBidding(final String adUnitId) {

        LogUtil.i(ADSDK_FacebookAdapter, "requestBidding()  adUnitId = " + adUnitId);
        Auction.Builder auctionBuilder = new Auction.Builder();
        // Membership is checked with the Platform name field, while setAppIdPlacementID compares
        // config names through getName().
        if (mBidders != null && mFacebookBidder != null && mBidders.contains(Platform.FACEBOOK.name)) {
            auctionBuilder.addBidder(mFacebookBidder);
        }
        if (mBidders != null && mApplovinBidder != null && mBidders.contains(Platform.APPLOVIN.name)) {
            auctionBuilder.addBidder(mApplovinBidder);
        }
        // Replaces any earlier auction, so notifyBiddingKit always reports to the latest one.
        abAuction = auctionBuilder.build();

        mAuctionListener = new AuctionListener() {
            @Override
            public void onAuctionCompleted(Waterfall waterfall) {
                // Example: FACEBOOK_BIDDER at 150 cents ranked ahead of a config entry at 125
                // makes entry the Facebook bid. With the config entry ranked first, entry stays
                // null and failCallback reports no fill.
                WaterfallEntry entry = null;
                // Get the Highest price
                if (waterfall != null && waterfall.entries() != null && waterfall.entries().iterator().hasNext()) {
                    for (WaterfallEntry en : waterfall.entries()) {
                        if (en == null) {
                            continue;
                        }

                        // Only the highest entry counts; a config entry there means the bidders lost.
                        if ("APPLOVIN_BIDDER".equals(en.getEntryName()) || "FACEBOOK_BIDDER".equals(en.getEntryName())) {
                            entry = en;
                        }
                        break;
                    }

                    if (entry == null || TextUtils.isEmpty(entry.getEntryName())) {
                        LogUtil.i(ADSDK_FacebookAdapter, "bidding result  not applovin and facebook   return fail callback to adsdk ");
                        failCallback(adUnitId);
                        return;
                    }

                    LogUtil.i(ADSDK_FacebookAdapter, "FacebookBidderInterstital.java onAuctionCompleted()  max value platfrom = " + entry.getEntryName() + "  ecpm_dollar = " + entry.getCPMCents() / 100.0);
                    String winBidder = entry.getEntryName();
                    // Created before the first put, so winPriceResultLoadSuccess can read it once
                    // any load finishes.
                    initWinPriceResultMap();
                    JSONObject winPriceJsonObject = new JSONObject();
                    try {
                        winPriceJsonObject.put("adunitid", adUnitId);
                        // Cents are converted back to dollars; for example, 150 cents is stored as
                        // 1.5.
                        winPriceJsonObject.put("ecpm", entry.getCPMCents() / 100.0);
                        if (entry.getEntryName().equals("APPLOVIN_BIDDER")) {
                            winPriceJsonObject.put("winbidder", Platform.APPLOVIN.name);
                        } else if (entry.getEntryName().equals("FACEBOOK_BIDDER")) {
                            winPriceJsonObject.put("winbidder", Platform.FACEBOOK.name);
                        }
                        mWinPriceResultMap.put(adUnitId, winPriceJsonObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    initBidderWaterfallResultMap();
                    // The winner is stored before loading so notifyBiddingKit can report it once
                    // the ad is shown.
                    notifyBiddingKitMap.put(adUnitId, entry);

                    // Each load method returns early when its platform's bidding flag is off or
                    // the bid is null, and in that case no load callback follows for this unit.
                    if ("FACEBOOK_BIDDER".equals(winBidder)) {
                        loadFacebookAd(entry.getBid(), adUnitId);
                    }

                    if ("APPLOVIN_BIDDER".equals(winBidder)) {
                        // No ad unit id is passed here; ApplovinListener reports under mAdunitId.
                        loadAppLovinAd(entry.getBid());
                    }

                } else { // No entries
                    failCallback(adUnitId);
                }
            }
        };
        // The auction result arrives asynchronously in the listener built above.
        abAuction.startAuction(mWaterfall, mAuctionListener);
    }


    /**
     * Removes the pending ad holder so a later show finds nothing, then reports NO_FILL only if a
     * load listener is registered for the unit.
     */
    private void failCallback(String adUnitId) {
        LogUtil.i(ADSDK_FacebookAdapter, "interstitial failCallback  " + adUnitId);
        mFacebookAdapter.getBidderMap().remove(adUnitId);
        if (mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId) != null) {
            FacebookAdapter.onLoadError(adUnitId, new AdError(AdError.NO_FILL.getErrorCode(), "no fill"), mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId));
        }
    }


    /**
     * The listener carries adUnitId, so every callback from this ad reaches that unit's listeners.
     */
    private void loadFacebookAd(Bid bid, String adUnitId) {
        LogUtil.i(ADSDK_FacebookAdapter, "bidder  loadFacebookAd() ");
        if (!mFacebookAdapter.getFbConfigBidding()) {
            return;
        }
        if (bid == null) {
            return;
        }
        InterstitialAd fbInterstitialAd = new InterstitialAd(getBaseContext(), bid.getPlacementId());

        fbInterstitialAd.setAdListener(new FacebookInterstitalListener(adUnitId));
        fbInterstitialAd.loadAdFromBid(bid.getPayload());
    }


    /**
     * Loads the AppLovin ad for the winning bid token; ApplovinListener receives the result.
     */
    private void loadAppLovinAd(Bid bid) {
        if (!mFacebookAdapter.getApplovinConfigBiddingAndInitSuccess()) {
            return;
        }
        if (bid == null) {
            return;
        }
        LogUtil.i(ADSDK_FacebookAdapter, "bidder  loadAppLovinAd() ");
        AppLovinSdk.getInstance(getBaseContext()).getAdService().loadNextAdForAdToken(bid.getPayload(), new ApplovinListener());

    }

    /**
     * The app's package name, platform string and interstitial format go into the AppLovin bid
     * request together with the token.
     */
    private Bidder createAppLovinBidder(String applovinBidToken) {
        return new AppLovinBidder.Builder(getBaseContext().getPackageName(), "Android", AppLovinAdFormat.INTERSTITIAL, applovinBidToken).build();
    }

    private Bidder createFacebookBidder(String bidToken) {
        // Uses mAppid and mPlacementid, so createBidderingWaterfall must run before the token task
        // finishes.
        return new FacebookBidder.Builder(mAppid, mPlacementid, FacebookAdBidFormat.INTERSTITIAL, bidToken).build();
    }


    /**
     * Builds a Tapjoy bidder for mAdunitId and also keeps it in mTapjoyBidder.
     */
    Bidder createTapjoyBidder(String bidToken) {
        mTapjoyBidder = new TapjoyBidder.Builder(TAPJOY_SDK_KEY, mAdunitId, TapjoyAdFormat.INTERSTITIAL, bidToken).build();

        return mTapjoyBidder;
    }



    /**
     * Reports under the current mAdunitId field, since the AppLovin load call carries no ad unit
     * id.
     */
    class ApplovinListener implements AppLovinAdLoadListener {

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            LogUtil.i(ADSDK_FacebookAdapter, "applovin bidding, token  interstital load_success");
            Map<String, FacebookAd> bidderMap = mFacebookAdapter.getBidderMap();
            // The loaded ad is attached only while the unit's holder is still pending; the fail
            // and show paths remove it.
            if (bidderMap.containsKey(mAdunitId)) {
                FacebookAd facebookAd = bidderMap.get(mAdunitId);
                facebookAd.setAd(appLovinAd);
            }
            // The win price goes to the bidder listener before onSuccess, so it is known when
            // success is reported.
            winPriceResultLoadSuccess();

            if (mFacebookAdapter.getBidderLoadListenerMap().get(mAdunitId) != null) {
                mFacebookAdapter.getBidderLoadListenerMap().get(mAdunitId).onSuccess(mAdunitId);
            }
        }

        @Override
        public void failedToReceiveAd(int code) {

            LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding,    applovin   token  interstital load_fail  errorCode = " + code);

            // Dropping the holder keeps showBidderInterstital from finding an ad for this unit.
            mFacebookAdapter.getBidderMap().remove(mAdunitId);
            if (mFacebookAdapter.getBidderLoadListenerMap().get(mAdunitId) != null) {
                FacebookAdapter.onLoadError(mAdunitId, com.minovex.adsdk.common.util.AdError.AdLoadFail.extra(" applovin bidding load fail"), mFacebookAdapter.getBidderLoadListenerMap().get(mAdunitId));
            }

        }
    }


    /**
     * The map read here is always created in onAuctionCompleted before any load starts, so it is
     * non-null on this path.
     */
    private void winPriceResultLoadSuccess() {
        if (mFacebookAdapter.getmIbidderLoadListener(mAdunitId) != null) {
            /**
             * After the successful loading of the highest price bidding, the highest price of the bidding is returned
             */
            mFacebookAdapter.getmIbidderLoadListener(mAdunitId).bidderLoadSuccess(mWinPriceResultMap.get(mAdunitId));
        }

    }



    /**
     * Unlike the load path, this guards each object because display callbacks can fire
     * independently of the load flow.
     */
    private void winPriceResultShowSuccess() {

        if (mFacebookAdapter == null) {
            return;
        }

        if (mFacebookAdapter.getmIbidderLoadListener(mAdunitId) == null)  {
            return;
        }

        if (mWinPriceResultMap == null) {
            return;
        }
        /**
         * After the highest price bidding is shown, the highest price of the bidding is returned
         */
        mFacebookAdapter.getmIbidderLoadListener(mAdunitId).biddershow(mWinPriceResultMap.get(mAdunitId));

    }




    /**
     * A loaded Facebook ad is tried first; otherwise a stored AppLovin ad is shown through a new
     * dialog. With no holder, or a Facebook ad not yet loaded, nothing is shown and no callback
     * fires.
     */
    void showBidderInterstital(final String adUnitId) {
        if (mFacebookAdapter.getBidderMap().containsKey(adUnitId)) {
            Object ad = mFacebookAdapter.getBidderMap().get(adUnitId).getAd();
            if (ad instanceof InterstitialAd) {
                InterstitialAd interstitialAd = (InterstitialAd) ad;
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    return;
                }
            }
        }



        if (mFacebookAdapter.getBidderMap().containsKey(adUnitId)) {
            Object ad = mFacebookAdapter.getBidderMap().get(adUnitId).getAd();
            if (ad instanceof AppLovinAd) {
                AppLovinInterstitialAdDialog interstitialAd;
                // A new dialog is created for each show, using the application context from
                // getBaseContext.
                interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getBaseContext()), getBaseContext());

                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {

                        // Shares the Facebook display path, so both platforms remove the holder,
                        // report the price and call onADShow the same way.
                        showInterstitalCallback(adUnitId, "AppLovinInterstitialAd");

                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding  applovin  interstital adHidden");
                        if (mFacebookAdapter.getBidderShowListenerMap().get(adUnitId) != null) {
                            mFacebookAdapter.getBidderShowListenerMap().get(adUnitId).onADClose(adUnitId);
                        }


                    }
                });


                interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {

                        LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding  applovin  interstital adClicked");
                        if (mFacebookAdapter.getBidderShowListenerMap().get(adUnitId) != null) {
                            mFacebookAdapter.getBidderShowListenerMap().get(adUnitId).onADClick(adUnitId);
                        }

                    }
                });
                // Renders the exact ad instance that adReceived stored in the holder.
                interstitialAd.showAndRender((AppLovinAd) ad);
            }
        }
    }


    /**
     * Unlike ApplovinListener, each instance keeps the ad unit id it was created for.
     */
    class FacebookInterstitalListener implements InterstitialAdListener {

        String adUnitId;

        public FacebookInterstitalListener(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

            showInterstitalCallback(adUnitId, FacebookInterstitalListener.class.getSimpleName());


        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

            LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding   onADClose");
            if (mFacebookAdapter.getBidderShowListenerMap().get(adUnitId) != null) {
                mFacebookAdapter.getBidderShowListenerMap().get(adUnitId).onADClose(adUnitId);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding    token  interstital load_fail    error_code =  " + adError.getErrorCode() + "  msg = " + adError.getErrorMessage());
            // On a load or display error the holder is dropped before the load listener hears of
            // it.
            mFacebookAdapter.getBidderMap().remove(adUnitId);
            if (mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId) != null) {

                FacebookAdapter.onLoadError(adUnitId, adError, mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId));
            }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding    token  interstital load_success");

            Map<String, FacebookAd> bidderMap = mFacebookAdapter.getBidderMap();
            if (bidderMap.containsKey(adUnitId)) {
                FacebookAd facebookAd = bidderMap.get(adUnitId);
                facebookAd.setAd(ad);
            }
            // Same order as the AppLovin path: attach the ad, report the win price, then
            // onSuccess.
            winPriceResultLoadSuccess();

            if (mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId) != null) {
                mFacebookAdapter.getBidderLoadListenerMap().get(adUnitId).onSuccess(adUnitId);
            }

        }

        @Override
        public void onAdClicked(Ad ad) {

            LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding   onAdClicked");
            if (mFacebookAdapter.getBidderShowListenerMap().get(adUnitId) != null) {
                mFacebookAdapter.getBidderShowListenerMap().get(adUnitId).onADClick(adUnitId);
            }

        }

        /**
         * Impressions are only logged; show listeners are told about display through
         * onInterstitialDisplayed.
         */
        @Override
        public void onLoggingImpression(Ad ad) {

            LogUtil.i(ADSDK_FacebookAdapter, "facebook bidding   onLoggingImpression");

        }
    }


    /**
     * Removing the holder first makes a second show call for the same unit find nothing. The win
     * price is reported under mAdunitId, not the adUnitId passed in. Exceptions from listeners are
     * logged and not rethrown.
     */
    private void showInterstitalCallback(String adUnitId, String from) {

        LogUtil.i(ADSDK_FacebookAdapter, from + "  Interstitial Displayed");
        try {
            mFacebookAdapter.getBidderMap().remove(adUnitId);

            winPriceResultShowSuccess();

            if (mFacebookAdapter.getBidderShowListenerMap().get(adUnitId) != null) {
                mFacebookAdapter.getBidderShowListenerMap().get(adUnitId).onADShow(adUnitId);
            }
        } catch (Exception e) {
            LogUtil.w(ADSDK_FacebookAdapter, "showInterstitalCallback ()  exception = " + e.getMessage());
        }
    }


    /**
     * Static, so it refers to its owner only through the explicit field. Tokens are fetched in
     * doInBackground and handed back on the main thread in onPostExecute.
     */
    private static class BidTokenTask extends AsyncTask<Void, Void, BidTokenTask.Tokens> {

        FacebookBidderInterstital fbInterstitial;
        String adUnitId;//Each task is unique to an adUnitId

        /**
         * Both flags are fixed at construction, so later changes to the adapter's settings do not
         * affect a running task.
         */
        boolean applovinBidding = false;//applovin open bidding
        boolean facebookBidding = false;//facebook open biding


        BidTokenTask(FacebookBidderInterstital fbInterstitial, String adUnitId, boolean applovinOpenBidding, boolean facebookOpenBidding) {
            this.fbInterstitial = fbInterstitial;
            this.adUnitId = adUnitId;

            this.facebookBidding = facebookOpenBidding;
            this.applovinBidding = applovinOpenBidding;

        }

        @Override
        protected Tokens doInBackground(Void... params) {

            // An empty string means no token; onBidTokenReady then skips creating that bidder.
            String facebookBidToken = "";

            String applovinBidToken = "";

            if (facebookBidding) {
                facebookBidToken = BidderTokenProvider.getBidderToken(fbInterstitial.getBaseContext());
            }


            if (applovinBidding) {
                applovinBidToken = AppLovinSdk.getInstance(fbInterstitial.getBaseContext()).getAdService().getBidToken();
            }


            if (TextUtils.isEmpty(facebookBidToken)) {
                LogUtil.i(ADSDK_FacebookAdapter, "doInBackground  not have facebookBidToken ");
            }

            if (TextUtils.isEmpty(applovinBidToken)) {
                LogUtil.i(ADSDK_FacebookAdapter, "doInBackground  not have appLovinBidToken ");
            }



            return new Tokens(applovinBidToken, facebookBidToken);
        }

        /**
         * With the activity gone or finishing, the auction never starts and no load callback is
         * sent. A task cancelled by notifyBiddingKit does not reach this method, as AsyncTask
         * skips onPostExecute after cancel.
         */
        @Override
        protected void onPostExecute(Tokens tokens) {
            if (fbInterstitial == null) {
                return;
            }
            Activity activity = null;
            if (fbInterstitial.getWeakRefActivity() != null) {
                activity = fbInterstitial.getWeakRefActivity().get();
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }

            fbInterstitial.onBidTokenReady(tokens.mApplovinBidToken, tokens.mFacebookBidToken, adUnitId);
        }

        /**
         * Plain holder for the two tokens; the constructor takes the AppLovin token first.
         */
        public static class Tokens {
            private String mFacebookBidToken = "";
            private String mApplovinBidToken = "";


            public Tokens(String applovinBidToken, String facebookBidToken) {
                this.mApplovinBidToken = applovinBidToken;
                this.mFacebookBidToken = facebookBidToken;
            }
        }
    }


    public String getAdUnitId() {
        return mAdunitId;
    }


    /**
     * Must be called before executeBidTokenTask, which reads mAdunitId when it creates the task.
     */
    public void setAdUnitId(String adUnitId) {
        this.mAdunitId = adUnitId;
    }




    public void setmTapjoyBidder(Bidder mTapjoyBidder) {
        this.mTapjoyBidder = mTapjoyBidder;
    }

    /**
     * The application context from the adapter, so ads and SDK calls do not hold an activity.
     */
    private Context getBaseContext() {
        return mFacebookAdapter.getmApplication();
    }

    /**
     * First cancels any token task still running for the unit, so no new auction starts for it,
     * then reports its stored winner. Exceptions are logged and not rethrown.
     */
    void notifyBiddingKit(String adUnitId) {
        try {
            if (bidderAsyncTask != null && bidderAsyncTask.get(adUnitId) != null) {
                bidderAsyncTask.get(adUnitId).cancel(true);
            }

            if (notifyBiddingKitMap == null) {
                return;
            }

            // Only the shown unit's winner is reported, once, to the most recent auction in
            // abAuction.
            WaterfallEntry waterfallEntry = notifyBiddingKitMap.remove(adUnitId);
            if (waterfallEntry != null && abAuction != null) {
                /**
                 * Notify BiddingKit of which bidding is the highest
                 */
                LogUtil.i(ADSDK_FacebookAdapter, "notifyBiddingKit() notify  third_ad_platfrom  interstital  winner  , entry_name = " + waterfallEntry.getEntryName() + " , ecpm_cents = " + waterfallEntry.getCPMCents());
                abAuction.notifyDisplayWinner(waterfallEntry);
            }



        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ADSDK_FacebookAdapter, "notifyBiddingKit()   interstitial exception = " + e.getMessage());
        }
    }
}
