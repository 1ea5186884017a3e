/*
 * Holds one ad unit's config, read once in the constructor, together with its runtime failure and
 * retry state and its persisted statistics. load and show switch on the placement's ad type and
 * call the matching adapter method, so setAdapter must run before either. load also lets the
 * adapter veto the request through canLoad, and reports a real load to the statistic listener. The
 * bidder helpers read the optional bidders JSON. statisticToJson and statisticFromJson are the
 * storage pair that AdHelper uses with shared preferences.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.push.MD5Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One ad unit of a placement, read from the config's "ad_units" entry. Loads and shows go to the
 * platform's adapter by the placement's ad type. getAdUnitId() is the config's ad_unit_id as is;
 * getAdUnitIdNoPlatform() is the same id, getAdUnitIdNoMd5() is "platform_id" and
 * getAdUnitIdMd5() is "platform_" + md5 hex of the id.
 */
public class AdUnit {
    private static String TAG = "ADSDK_AdUnit";

    private final String placementId;
    private final AdType adType;
    private final Platform platform;
    private final String adUnitId;
    private final int priority;
    /**
     * Consecutive fails allowed before the unit is held back for failWaitPeriod seconds; -1 is no limit.
     */
    private final int failCount;
    private final int failWaitPeriod;
    private final boolean mRetryWhenNoFill;
    private final String customGroupName;
    private final int mGroupPriority;
    private final JSONObject bidders;
    private Adapter adapter;

    private int haveFailCount = 0;
    private long lastFailTime = 0;
    private long facebookLoadTooFrequency = -1;
    private int mRetryCount = 0;
    private int layoutId;
    private String showPosition;
    private String winBidder;
    private double trueShowPrice;

    /**
     * Public and mutable: it starts at the config's ecpm and setWinBidderecpm overwrites it with a
     * positive win price.
     */
    public double ecpm;

    // statistics, saved by AdHelper.saveStatistic
    public int request_statistic;
    public int fill_statistic;
    public int no_fill_statistic;
    public int show_statistic;
    public int true_show_statistic;
    public int click_statistic;
    public int load_success_counts_statistic;
    public long cost_seconds_statistic;
    public long max_cost_seconds_statistic;
    public long min_cost_seconds_statistic;
    public long total_cost_seconds_statistic;
    /**
     * The retry and try_request counters are private but are saved and restored like the public
     * ones.
     */
    private int retry_statistic;
    private int try_request_statistic;

    public AdUnit(String placementId, AdType adType, JSONObject unit) {
        this.placementId = placementId;
        this.adType = adType;
        // AdHelper drops the unit when this is null, so every unit it keeps has a platform.
        platform = Platform.fromStr(unit.optString("platform"));
        adUnitId = unit.optString("ad_unit_id");
        priority = unit.optInt("priority", 0);
        // Defaults when absent: fail_count -1 (no limit), fail_wait_period 0, no retry on no fill,
        // an empty group name, 0 for both priorities and ecpm; bidders stays null.
        failCount = unit.optInt("fail_count", -1);
        failWaitPeriod = unit.optInt("fail_wait_period", 0);
        mRetryWhenNoFill = unit.optBoolean("retry_when_no_fill", false);
        customGroupName = unit.optString("custom_group_name");
        mGroupPriority = unit.optInt("group_priority", 0);
        ecpm = unit.optDouble("ecpm", 0);
        bidders = unit.optJSONObject("bidders");
    }

    public void load(Activity activity, Adapter.IAdLoadListener listener, StatisticManager.IStatisticLoadListener statisticListener) {
        if (adapter == null) {
            LogUtil.e(TAG, "no adapter for " + adUnitId);
            // The failure is reported through the listener instead of thrown, so the caller's
            // error handling runs as it does for any load error.
            listener.onError(adUnitId, AdError.AdNotAvailable.extra("no adapter"));
            return;
        }
        // canLoad also receives the listener, so a refusal may be reported by the adapter; here
        // the method just returns without counting a real load.
        if (!adapter.canLoad(adUnitId, listener)) {
            return;
        }
        if (statisticListener != null) {
            // A load is counted only after an adapter is present and canLoad agreed, just before
            // the adapter call.
            statisticListener.onRealLoadStatistic(adUnitId);
        }
        switch (adType) {
            case BANNER:
                // Banners always load at BannerSize.HEIGHT_SMALL.
                adapter.loadBannerAd(adUnitId, activity, BannerSize.HEIGHT_SMALL, listener);
                break;
            case NATIVE:
            // OFFERWALL falls through to the native path, both here and in show.
            case OFFERWALL:
                adapter.loadNativeAd(adUnitId, activity, listener);
                break;
            case INTERSTITIAL:
                adapter.loadInterstitialAd(adUnitId, activity, listener);
                break;
            case REWARDED:
                adapter.loadRewardedVideoAd(adUnitId, activity, listener);
                break;
            case SPLASH:
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // The splash size is the screen in dp, pixels divided by density and truncated;
                // for example, 1080x2400 pixels at density 2.75 gives 392x872.
                adapter.loadSplashAd(adUnitId, activity, new AdSize((int) (dm.widthPixels / dm.density),
                        (int) (dm.heightPixels / dm.density)), listener);
                break;
        }
    }

    public void show(ViewGroup parent, Adapter.IAdShowListener listener) {
        // Precondition: setAdapter must have given a non-null adapter, since this path has no
        // guard like the one in load.
        switch (adType) {
            case BANNER:
                adapter.showBannerAd(adUnitId, parent, listener);
                break;
            case NATIVE:
            case OFFERWALL:
                // layoutId comes from setLayoutId and is 0 until it is set.
                adapter.showNativeAd(adUnitId, parent, layoutId, listener);
                break;
            case INTERSTITIAL:
                adapter.showInterstitialAd(adUnitId, listener);
                break;
            case REWARDED:
                adapter.showRewardedVideoAd(adUnitId, listener);
                break;
            case SPLASH:
                adapter.showSplashAd(adUnitId, parent, listener);
                break;
        }
    }

    public boolean isValid() {
        // False when there is no adapter, so units of platforms without an adapter never count as
        // ready.
        return adapter != null && adapter.isValid(adUnitId);
    }

    public void destroy() {
        if (adapter != null) {
            adapter.destroy(adUnitId);
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdUnitIdNoPlatform() {
        return adUnitId;
    }

    public String getAdUnitIdNoMd5() {
        // Needs a non-null platform, which every unit kept by AdHelper has.
        return platform.getName() + "_" + adUnitId;
    }

    public String getAdUnitIdMd5() {
        // This is the shared-preferences key for the unit's statistics, so changing the format
        // leaves saved counters unread.
        return platform.getName() + "_" + MD5Util.encode(adUnitId);
    }

    /**
     * True when the bidder config names a platform that bids.
     */
    public boolean haveBidders() {
        JSONArray need = needBidders();
        // For example, a non-empty need_bidder array gives true; a missing bidders object, a
        // missing need_bidder array or an empty array gives false.
        return need != null && need.length() > 0;
    }

    public boolean haveFbFacebookBidders() {
        return needBidder(Platform.FACEBOOK);
    }

    public boolean haveFbApplovinBidders() {
        return needBidder(Platform.APPLOVIN);
    }

    private boolean needBidder(Platform bidder) {
        JSONArray need = needBidders();
        for (int i = 0; need != null && i < need.length(); i++) {
            JSONObject one = need.optJSONObject(i);
            // One matching entry is enough; elements that are not JSON objects are skipped.
            if (one != null && bidder.getName().equals(one.optString("platfrom"))) {
                return true;
            }
        }
        return false;
    }

    private JSONArray needBidders() {
        return bidders == null ? null : bidders.optJSONArray("need_bidder");
    }

    public JSONObject getBidders() {
        return bidders;
    }

    /**
     * The shown bidding unit's win price becomes its ecpm; with no price it keeps the ecpm it had.
     */
    public double setWinBidderecpm(double winEcpm, List<AdUnit> adPriceUnits) {
        if (winEcpm > 0) {
            // A zero or negative price leaves ecpm unchanged: winEcpm 1.5 sets 1.5, while winEcpm
            // 0 keeps the earlier value; adPriceUnits only feeds the log line.
            ecpm = winEcpm;
        }
        LogUtil.i(TAG, "setWinBidderecpm() " + adUnitId + " ecpm = " + ecpm
                + " priced units = " + (adPriceUnits == null ? 0 : adPriceUnits.size()));
        return ecpm;
    }

    public void setTrueShowPrice(String winBidder, double price) {
        this.winBidder = winBidder;
        // These two values are written by statisticToJson but not read back by statisticFromJson,
        // so they are not restored after a restart.
        this.trueShowPrice = price;
    }

    JSONObject statisticToJson() throws JSONException {
        // Keys must match statisticFromJson; org.json's put with a null value removes the key, so
        // win_bidder is omitted while winBidder is null.
        return new JSONObject().put("request", request_statistic).put("fill", fill_statistic)
                .put("no_fill", no_fill_statistic).put("show", show_statistic)
                .put("true_show", true_show_statistic).put("click", click_statistic)
                .put("load_success_counts", load_success_counts_statistic)
                .put("cost", cost_seconds_statistic).put("max_cost", max_cost_seconds_statistic)
                .put("min_cost", min_cost_seconds_statistic).put("total_cost", total_cost_seconds_statistic)
                .put("retry", retry_statistic).put("try_request", try_request_statistic)
                .put("win_bidder", winBidder).put("true_show_price", trueShowPrice);
    }

    void statisticFromJson(JSONObject s) {
        // The opt readers default missing keys to 0, so saved entries that lack some keys still
        // load.
        request_statistic = s.optInt("request");
        fill_statistic = s.optInt("fill");
        no_fill_statistic = s.optInt("no_fill");
        show_statistic = s.optInt("show");
        true_show_statistic = s.optInt("true_show");
        click_statistic = s.optInt("click");
        load_success_counts_statistic = s.optInt("load_success_counts");
        cost_seconds_statistic = s.optLong("cost");
        max_cost_seconds_statistic = s.optLong("max_cost");
        min_cost_seconds_statistic = s.optLong("min_cost");
        total_cost_seconds_statistic = s.optLong("total_cost");
        retry_statistic = s.optInt("retry");
        try_request_statistic = s.optInt("try_request");
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdType getAdType() {
        return adType;
    }

    public Platform getPlatform() {
        return platform;
    }

    public int getPriority() {
        return priority;
    }

    public double getEcpm() {
        return ecpm;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public String getCustomGroupName() {
        return customGroupName;
    }

    public int getmGroupPriority() {
        return mGroupPriority;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getFailWaitPeriod() {
        return failWaitPeriod;
    }

    public int getHaveFailCount() {
        return haveFailCount;
    }

    public void setHaveFailCount(int haveFailCount) {
        this.haveFailCount = haveFailCount;
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public void setLastFailTime(long lastFailTime) {
        this.lastFailTime = lastFailTime;
    }

    public long getFacebookLoadTooFrequency() {
        return facebookLoadTooFrequency;
    }

    public void setFacebookLoadTooFrequency(long facebookLoadTooFrequency) {
        this.facebookLoadTooFrequency = facebookLoadTooFrequency;
    }

    public boolean ismRetryWhenNoFill() {
        return mRetryWhenNoFill;
    }

    public int getmRetryCount() {
        return mRetryCount;
    }

    public void setmRetryCount(int mRetryCount) {
        this.mRetryCount = mRetryCount;
    }

    public void resetmRetryCount() {
        // Resets only the runtime retry count, not retry_statistic.
        mRetryCount = 0;
    }

    public String getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getRetry_statistic() {
        return retry_statistic;
    }

    public void setRetry_statistic(int retry_statistic) {
        this.retry_statistic = retry_statistic;
    }

    public int getTry_request_statistic() {
        return try_request_statistic;
    }

    public void setTry_request_statistic(int try_request_statistic) {
        this.try_request_statistic = try_request_statistic;
    }
}
