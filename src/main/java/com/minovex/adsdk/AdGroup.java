/*
 * Runs a priority-ordered waterfall of ad units that all share one ad type. Units are kept sorted
 * by descending priority, load starts from the top, and each failure reported back through onError
 * moves on to the next eligible unit until one succeeds or the list runs out. Only one unit is in
 * flight at a time, guarded by isRequesting, requestingAdUnit and a 60-second timeout posted on a
 * shared main-thread handler. A unit is skipped while it sits inside a fail-count wait period,
 * while a Facebook unit is within 30 minutes of a too-frequent error, or when it is a Facebook
 * unit and another Facebook unit already holds a valid ad. Load, error, retry and timing events
 * are forwarded to the statistic listener passed to load, and bidder events to the listener set
 * with setmIbidderLoadListener.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IBidderLoadListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告组 ，用于策略
 *
 */

class AdGroup implements
        Adapter.IAdLoadListener,
        StatisticManager.IStatisticLoadListener,
        IBidderLoadListener{

    /**
     * Name stored when the constructor receives a null or empty group name.
     */
    static final String DEFAULT_EMPTY_GROUP_NAME = "ADSDK_default_empty_groupname";  //默认空组名

    static final String SERIAL_GROUP_NAME = "ADSDK_serial_group"; //串行组名称

    /**
     * Static, so every group posts its timeouts and deferred loads onto the same main-looper
     * handler.
     */
    private static Handler handlerMT = new Handler(Looper.getMainLooper());

    private String mGroupName;

    /**
     * Time in milliseconds (60 000) that a single unit may stay in flight before timeoutCheck
     * turns it into a Timeout error.
     */
    private static int timeout = 60 * 1000;

    /**
     * Kept in descending priority order by addAdUnitWithPriority; this index order is the
     * waterfall order used by load and onError.
     */
    private List<AdUnit> adUnits;

    /**
     * Fixed by the first unit added; later units of another type are dropped.
     */
    private AdType adType;

    /**
     * Replaced on every load call, so results of an earlier request still in flight are reported
     * to the latest listener.
     */
    private Adapter.IAdLoadListener nowlistener;

    /**
     * Last error per unit id; holds AdIsLoading while a unit is in flight and loses the entry when
     * that unit succeeds.
     */
    private Map<String, AdError> adErrorMap = new HashMap<>();

    private StatisticManager.IStatisticLoadListener mStatisticLoadListener;

    private IBidderLoadListener mIbidderLoadListener;

    private String placementId;

    private int mGroupPriority; //优先级

    /**
     * Rejects a null or empty list, but addAdUnitWithPriority can still drop null units or units
     * of another ad type, so adUnits may end up empty; load checks for that case.
     */
    public AdGroup(String groupName, List<AdUnit> list) throws IllegalArgumentException {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("adUnits should not empty");
        }
        if (TextUtils.isEmpty(groupName)) {
            mGroupName = DEFAULT_EMPTY_GROUP_NAME;
        } else {
            mGroupName = groupName;
        }
        LogUtil.i(TAG, " constructor method  groupname = " + mGroupName);
        adUnits = new ArrayList<>();
        for (AdUnit adUnit : list) {
            addAdUnitWithPriority(adUnit);
        }
    }

    /**
     * True as soon as any unit, in priority order, reports a valid ad.
     */
    public boolean isValid() {
        for (AdUnit adUnit : adUnits) {
            if (adUnit.isValid()) {
                return true;
            }
        }
        return false;
    }

    private void addAdUnitWithPriority(AdUnit adUnit) {
        if (adUnit == null) {
            LogUtil.e(TAG, "adUnit should not be null");
            return;
        }
        if (adType == null) {
            adType = adUnit.getAdType();
        } else {
            if (adType != adUnit.getAdType()) {
                LogUtil.e(TAG, "adType not match: " + adType.getName() + ":"
                        + adUnit.getAdType().getName());
                return;
            }
        }
        // Inserts before the first unit with strictly lower priority, so equal priorities keep
        // their insertion order. Example: with existing priorities 5, 3, 3, a new 3 goes to the
        // end while a new 4 lands at index 1.
        int size = adUnits.size();
        for (int i = 0; i < size; i++) {
            if (adUnit.getPriority() > adUnits.get(i).getPriority()) {
                adUnits.add(i, adUnit);
                return;
            }
        }
        adUnits.add(adUnit);
    }

    /**
     * Listeners are stored first so that every later callback, including the errors from the guard
     * checks below, reaches them.
     */
    public void load(Activity activity, Adapter.IAdLoadListener listener, StatisticManager.IStatisticLoadListener iStatisticLoadListener) {
        this.nowlistener = listener;
        this.mStatisticLoadListener = iStatisticLoadListener;
        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "no adUnits to load!!!");
            if (nowlistener != null) {
                nowlistener.onError("", AdError.EmptyAdunits);
            }
            return;
        }
        AdUnit adUnit;
        // While a unit is in flight, the caller gets AdIsLoading for the top unit at once instead
        // of starting a second request.
        if (isRequestingGroup(adUnits.get(0))) return;
        // Starts the search at index 0; adUnits is known to be non-empty here, which
        // reverseFindNextOne needs because it reads its start index before any bounds check.
        adUnit = reverseFindNextOne(0);
        if (adUnit == null) {
            // When every unit is skipped, the failure is reported under the id of the last unit.
            if (nowlistener != null)
                nowlistener.onError(adUnits.get(adUnits.size() - 1).getAdUnitId(),
                        AdError.AdgroupAllFail.extra(TAG));
            return;
        } else if (adUnit.isValid()) {
            LogUtil.i(TAG, "top priority adUnit valid");
            if (listener != null) {
                AdHelper.runOnMT(() -> listener.onSuccess(adUnit.getAdUnitId()));
            }
            return;
        } else {
            // The request itself is posted to the main thread and uses the activity held by
            // AdHelper.
            mainThreadLoadAdUnit(adUnit);
        }
    }

    /**
     * Called only from the runnable posted by mainThreadLoadAdUnit.
     */
    private void loadAdUnit(AdUnit adUnit, Activity activity) {
        if (isRequestingGroup(adUnit)) return;
        // Cancels any leftover timeout before a new one may be armed, so at most one timeoutCheck
        // is pending.
        resetStatus();
        if (adUnit.isValid()) {
            if (nowlistener != null) {
                nowlistener.onSuccess(adUnit.getAdUnitId());
            }
            return;
        }
        // The in-flight state (error entry, requesting unit, start time, flag and timeout) is set
        // before adUnit.load, so a callback that arrives synchronously inside load still finds
        // that state and clears it.
        adErrorMap.put(adUnit.getAdUnitId(), AdError.AdIsLoading);
        requestingAdUnit = adUnit;
        // Start time read by onSuccess to report how long the load took.
        loadTimeMap.put(adUnit.getAdUnitId(), System.currentTimeMillis());
        isRequesting = true;
        handlerMT.postDelayed(timeoutCheck, timeout);
        if (adUnit.getAdapter()!=null){
            // Registers this group so that bidder results from this unit's adapter come back
            // through bidderLoadSuccess and biddershow.
            adUnit.getAdapter().setBidderLoadListener(adUnit.getAdUnitId(),this);
        }
        // The group passes itself as both load listener and statistic listener, so results return
        // through onSuccess, onError and the statistic methods below.
        adUnit.load(activity, this,this);
        LogUtil.i(TAG_SERIAL_PARALLEL,"loadAdUnit() adUnit = "+adUnit.getAdUnitId() + "  platform = " + adUnit.getPlatform());

    }

    /**
     * Returns true and reports AdIsLoading for the given unit when another unit is in flight;
     * callers must stop on true.
     */
    private boolean isRequestingGroup(AdUnit adUnit) {
        if (isRequesting){
            LogUtil.i(TAG,"loadAdUnit()  isLoading()..... " +
                    "enter_adUnit = "+adUnit.getAdUnitId() + "  isLoading_adUnit = "+requestingAdUnit.getAdUnitId());
            if (nowlistener != null){
                nowlistener.onError(adUnit.getAdUnitId(),AdError.AdIsLoading);
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the in-flight flag and removes the pending timeoutCheck. It runs at the start of
     * every success or error, so a late timeout does not fire for a request that has already
     * finished.
     */
    private void resetStatus() {
        isRequesting = false;
        handlerMT.removeCallbacks(timeoutCheck);
    }

    /**
     * Clears the in-flight state and forwards success. It reports the load time in milliseconds
     * when a start time is known, then resets the unit's fail count, fail time, Facebook stamp and
     * retry count so later searches treat the unit as fresh.
     */
    @Override
    public void onSuccess(String adUnitId) {
        LogUtil.i(TAG, "onSuccess: " + adUnitId);
        resetStatus();
        if (adErrorMap != null && adErrorMap.containsKey(adUnitId)) {
            adErrorMap.remove(adUnitId);
        }
        if (nowlistener != null) {
            nowlistener.onSuccess(adUnitId);
        }

        if (loadTimeMap.containsKey(adUnitId)) {
            long time = System.currentTimeMillis() - loadTimeMap.get(adUnitId);
            loadSuccessCostTime(adUnitId, (int) time);
        }
        resetFailCountNumber(adUnitId);
        resetFacebookFrequency(adUnitId);
        resetRetryCount(adUnitId);
    }

    /**
     * -1 marks that there has been no recent too-frequent error, which overFacebookFrequencyLimit
     * treats as no limit.
     */
    private void resetFacebookFrequency(String adUnitId) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null) {
            if (adUnit.getPlatform() == Platform.FACEBOOK) {
                adUnit.setFacebookLoadTooFrequency(-1);
            }
        }
    }

    private void resetRetryCount(String adUnitId) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null) {
            adUnit.resetmRetryCount();
        }
    }

    /**
     * Linear search returning the first unit whose id matches, or null.
     */
    private AdUnit getAdUnitById(String adUnitId) {
        if (adUnits != null) {
            for (AdUnit adUnit : adUnits) {
                if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                    return adUnit;
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 when the id is absent; tryLoadForStatisticPrepare ignores negative indexes.
     */
    private int getIndexFromAdunits(String adUnitId) {
        int index = -1;
        if (adUnits != null) {
            int adUnitsSize = adUnits.size();
            for (int i = 0; i < adUnitsSize; i++) {
                AdUnit adUnit = adUnits.get(i);
                if (adUnit != null) {
                    if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }


    /**
     * Central failure path, also reached from timeoutCheck. It records the error and updates the
     * fail counts, then either retries the same unit once or walks down the waterfall.
     */
    @Override
    public void onError(String adUnitId, AdError error) {
        resetStatus();
        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "should crash here, just protect");
            if (nowlistener != null) {
                nowlistener.onError(adUnitId, AdError.Wtf);
            }
            return;
        }
        if (adErrorMap == null) {
            adErrorMap = new HashMap<>();
        }
        adErrorMap.put(adUnitId, error);
        // Timeout, network, already-loading and missing-activity errors do not count towards the
        // unit's fail limit.
        if (needRaiseFailCount(error)) {
            setFailCountNumberUp(adUnitId);
        }
        setFacebookFrequency(adUnitId, error);
        onLoadErrorStatistic(adUnitId, error);
        AdUnit adUnit = getAdUnitById(adUnitId);
        // NoFill is retried only when the unit opts in; any other error always takes the retry
        // path.
        if (error == AdError.NoFill && adUnit != null) {
            if (adUnit.ismRetryWhenNoFill()) {
                boolean retry = retryLoadWhenError(adUnit);
                if (retry) {
                    return;
                }
            }
        }
        if (error != AdError.NoFill) {
            boolean retry = retryLoadWhenError(adUnit);
            if (retry) {
                return;
            }
        }
        // Walks from the top: a valid unit at or above the failed one is reported as success
        // instead of loading further. If the id matches no unit and no unit is valid, the loop
        // ends without a callback.
        for (int i = 0; i < adUnits.size(); i++) {
            adUnit = adUnits.get(i);
            if (adUnit.isValid()) {
                if (nowlistener != null) {
                    nowlistener.onSuccess(adUnit.getAdUnitId());
                }
                LogUtil.i(TAG, "higher priority adUnit valid");
                break;
            }
            if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                // Example: with three units, a failure at index 2 reports AdgroupAllFail directly,
                // while a failure at index 0 searches from index 1.
                if (i == adUnits.size() - 1) {
                    LogUtil.i(TAG, "onError()  last one  adUnit = " + adUnit.getAdUnitId());
                    if (nowlistener != null) {
                        nowlistener.onError(adUnitId, AdError.AdgroupAllFail.extra(TAG));
                    }
                    break;
                }
                AdUnit nextOne = reverseFindNextOne(i + 1);
                if (nextOne == null) {
                    if (nowlistener != null)
                        nowlistener.onError(adUnits.get(adUnits.size() - 1).getAdUnitId(),
                                AdError.AdgroupAllFail.extra(TAG));
                    return;
                }
                mainThreadLoadAdUnit(nextOne);
                break;
            }

        }
    }

    /**
     * Allows one retry per run of failures. A retry count of 0 is set to 1 and the same unit is
     * reloaded; the next failure finds 1, resets it to 0 and returns false, so the waterfall moves
     * on. Example: NoFill with retry enabled, reload, NoFill again, then the next unit.
     */
    private boolean retryLoadWhenError(AdUnit adUnit) {
        if (adUnit != null) {
            if (adUnit.getmRetryCount() == 0) {
                LogUtil.i(TAG, "retryLoadWhenError()  adunitid = " + adUnit.getAdUnitId());
                adUnit.setmRetryCount(1);
                onRetryLoadStatistic(adUnit.getAdUnitId());
                mainThreadLoadAdUnit(adUnit);
                return true;
            } else {
                resetRetryCount(adUnit.getAdUnitId());
            }
        }
        return false;
    }

    /**
     * Deferred to the main looper. If AdHelper holds no activity at that moment, nothing is loaded
     * and the group makes no callback.
     */
    private void mainThreadLoadAdUnit(AdUnit adUnit) {
        handlerMT.post(() -> {
            if (AdHelper.getInstance().getActivity() != null) {
                int index = getIndexFromAdunits(adUnit.getAdUnitId());
                tryLoadForStatisticPrepare(index);
                loadAdUnit(adUnit, AdHelper.getInstance().getActivity());
            }
        });
    }

    /**
     * Stamps the current time on a Facebook unit that reported too-frequent loading; the stamp
     * opens the 30-minute skip window.
     */
    private void setFacebookFrequency(String adUnitId, AdError error) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (error == AdError.AdLoadFail_FB_TOO_FREQUENCY) {
            if (adUnit != null) {
                if (adUnit.getPlatform() == Platform.FACEBOOK) {
                    adUnit.setFacebookLoadTooFrequency(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * 除以下error外，都增加失败计数
     */
    private boolean needRaiseFailCount(AdError error) {
        return AdError.Timeout != error && AdError.NetwrokError != error
                && AdError.AdIsLoading != error && AdError.WeakRefActivityNull != error;
    }

    /**
     * 因为连续失败次数而不能继续load
     */
    private boolean notLoadBecauseFailCount(AdUnit adUnit) {
        // A failCount of -1 turns the limit off. Example: failCount 3, three failures, the last
        // fail 100 s ago and failWaitPeriod 300 s gives 100 < 300, so the unit is skipped. Once
        // 300 s have passed, the count is reset to 0 and the unit may load again.
        boolean overCount = false;
        if (adUnit.getHaveFailCount() >= adUnit.getFailCount() && adUnit.getFailCount() != -1) {
            overCount = true;
        }
        // Integer division gives whole seconds before the comparison with failWaitPeriod.
        boolean limitTime = (System.currentTimeMillis() - adUnit.getLastFailTime()) / 1000 < adUnit.getFailWaitPeriod();
        if (overCount&&!limitTime){
            //如果已经过了静默期
            adUnit.setHaveFailCount(0);
        }
        LogUtil.i(TAG, "notLoadForFailCount  overCount = " + overCount + "   limitTime = " + limitTime);
        return overCount && limitTime;
    }

    /**
     * 从优先级高往低找可用的的那个广告源，如果优先级全部无效，返回null
     */
    private AdUnit reverseFindNextOne(int index) {
        // Reads the unit at index before any bounds check, so callers must pass a valid index.
        // Skipped units still get a try-request statistic.
        AdUnit lastUnit = adUnits.get(index);
        // Recurses down the list while units are held back by their fail limit, so a run of
        // held-back units is passed over in one call.
        if (notLoadBecauseFailCount(lastUnit)){ //失败次数过多且在时间间隔内，不load
            tryLoadForStatisticPrepare(index);
            index += 1;
            if (index >= adUnits.size()) {
                LogUtil.i(TAG, "reverseFindNextOne error return ");
                return null;
            }
            AdUnit recursiveAdUnit = reverseFindNextOne(index);
            LogUtil.i(TAG, "reverseFindNextOne  load nextOne ,  position = " + index);
            return recursiveAdUnit;
        }
        if (index >= adUnits.size()) {
            return null;
        }
        // Each of the two Facebook checks below moves forward by at most one position before the
        // unit at the final index is returned.
        if (overFacebookFrequencyLimit(index)) { //如果加载过于频繁，给一段时间间隔再加载
            LogUtil.i(TAG, "facebook load too frequency , low 30 minutes , load next one");
            tryLoadForStatisticPrepare(index);
            index += 1;
        }
        if (index >= adUnits.size()) {
            return null;
        }
        // When any Facebook unit already holds an ad, a Facebook unit at this position is skipped.
        if (haveFacebookAvailable() && isFacebookPlatform(index)) {
            tryLoadForStatisticPrepare(index);
            index += 1;
        }
        if (index >= adUnits.size()) {
            return null;
        }
        return adUnits.get(index);
    }

    private boolean isFacebookPlatform(int index) {
        if (index >= 0 && index < adUnits.size()){
            if (adUnits.get(index).getPlatform() == Platform.FACEBOOK){ //是facebook广告源返回true
                return true;
            }
        }
        return false;
    }

    private boolean overFacebookFrequencyLimit(int index) {
        if (isFacebookPlatform(index)) {
            // Example: a stamp set 10 minutes ago gives 600 000 ms, which is under the 1 800 000
            // ms window, so the unit is skipped.
            return adUnits.get(index).getFacebookLoadTooFrequency() != -1
                    && (System.currentTimeMillis() - adUnits.get(index).getFacebookLoadTooFrequency() < 30 * 60 * 1000);
        }
        return false;
    }

    private void setFailCountNumberUp(String adUnitId) {
        for (int i = 0; i < adUnits.size(); i++) {
            AdUnit adUnit = adUnits.get(i);
            // Only the first unit with a matching id is counted. The fail time is stamped once the
            // unit's own fail-count limit is reached.
            if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                adUnit.setHaveFailCount(adUnit.getHaveFailCount() + 1);
                if (adUnit.getHaveFailCount() >= adUnit.getFailCount()){
                    adUnit.setLastFailTime(System.currentTimeMillis());
                }
                return;
            }
        }
    }

    /**
     * Unlike setFailCountNumberUp, this clears every unit with the matching id, setting both the
     * count and the fail time to 0.
     */
    private void resetFailCountNumber(String adUnitId) {
        for (int i = 0; i < adUnits.size(); i++) {
            AdUnit adUnit = adUnits.get(i);
            if (TextUtils.equals(adUnitId, adUnit.getAdUnitId())) {
                adUnit.setHaveFailCount(0);
                adUnit.setLastFailTime(0);
            }
        }
    }

    /**
     * Looks for a Facebook unit holding a valid ad, at any position in the list.
     */
    private boolean haveFacebookAvailable() {
        for (AdUnit adUnit : adUnits) {
            if (adUnit.getPlatform() == Platform.FACEBOOK) {
                if (adUnit.isValid()) {
                    LogUtil.i(TAG, "there is valid facebook adUnit");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the map itself, so callers see later updates.
     */
    public Map<String, AdError> getAdErrorMap() {
        return adErrorMap;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The statistic methods forward to the listener given in load; before the first load they do
     * nothing.
     */
    @Override
    public void onRealLoadStatistic(String adUnitId) {
        if (mStatisticLoadListener != null) {
            mStatisticLoadListener.onRealLoadStatistic(adUnitId);
        }
    }

    @Override
    public void onLoadErrorStatistic(String adUnitId, AdError error) {
        if (mStatisticLoadListener != null) {
            mStatisticLoadListener.onLoadErrorStatistic(adUnitId, error);
        }
    }

    @Override
    public void loadSuccessCostTime(String adUnitId, long time) {
        if (mStatisticLoadListener != null) {
            mStatisticLoadListener.loadSuccessCostTime(adUnitId, time);
        }
    }

    @Override
    public void onRetryLoadStatistic(String adUnitId) {
        if (mStatisticLoadListener != null) {
            mStatisticLoadListener.onRetryLoadStatistic(adUnitId);
        }
    }

    @Override
    public void onTryRequestStatistic(String adUnitId) {
        if (mStatisticLoadListener != null){
            mStatisticLoadListener.onTryRequestStatistic(adUnitId);
        }
    }

    /**
     * Reports a try-request statistic for a unit position and ignores out-of-range indexes such as
     * the -1 from getIndexFromAdunits.
     */
    private void tryLoadForStatisticPrepare(int index){
        if (adUnits != null && adUnits.size()!= 0){
            if (index < adUnits.size() && index >= 0) {
                AdUnit adUnit = adUnits.get(index);
                if (adUnit == null){
                    return;
                }
                onTryRequestStatistic(adUnit.getAdUnitId());
            }
        }
    }

    /**
     * Unit currently in flight; read by timeoutCheck and by the log line in isRequestingGroup.
     */
    private AdUnit requestingAdUnit;

    /**
     * True from loadAdUnit until the next success, error or timeout.
     */
    private boolean isRequesting = false;

    /**
     * Start time in milliseconds per unit id; each new load of the same unit overwrites the entry.
     */
    private Map<String, Long> loadTimeMap = new HashMap<>();

    private static String TAG = "ADSDK_AdGroup";

    private static String TAG_SERIAL_PARALLEL = "ADSDK_AdGroup_serial_parallel";

    /**
     * Acts only if a request is still running when the timeout fires. It destroys the in-flight
     * unit and feeds a Timeout error into onError, which does not raise the fail count but does
     * take the retry path.
     */
    private Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (isRequesting) {
                String adUnitId = "";
                if (requestingAdUnit != null) {
                    adUnitId = requestingAdUnit.getAdUnitId();
                    requestingAdUnit.destroy();
                }
                LogUtil.e(TAG, "timeout!!!: " + adUnitId);
                onError(adUnitId, AdError.Timeout);
            }
        }
    };

    public IBidderLoadListener getmIbidderLoadListener() {
        return mIbidderLoadListener;
    }

    public void setmIbidderLoadListener(IBidderLoadListener mIbidderLoadListener) {
        this.mIbidderLoadListener = mIbidderLoadListener;
    }

    /**
     * Bidder events go to the listener from setmIbidderLoadListener, if one is set.
     */
    @Override
    public void bidderLoadSuccess(JSONObject bidderInfo) {
        if (mIbidderLoadListener!=null){
            mIbidderLoadListener.bidderLoadSuccess(bidderInfo);
        }
    }

    @Override
    public void biddershow(JSONObject bidderInfo) {
        if (mIbidderLoadListener!=null){
            mIbidderLoadListener.biddershow(bidderInfo);
        }
    }

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    public int getmGroupPriority() {
        return mGroupPriority;
    }

    public void setmGroupPriority(int mGroupPriority) {
        this.mGroupPriority = mGroupPriority;
    }

    /**
     * 是否有可用的adunit
     */
    boolean groupIsFillState(){
        // Gives the same answer as isValid, but tolerates a null list and null entries.
        if (adUnits != null && adUnits.size() !=0){
            int size = adUnits.size();
            for (int i = 0; i < size; i++) {
                AdUnit adUnit = adUnits.get(i);
                if (adUnit != null && adUnit.isValid()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True while one unit is waiting for a result.
     */
    boolean groupIsRequestingState(){
        return isRequesting;
    }

    public String getmGroupName() {
        return mGroupName;
    }
}
