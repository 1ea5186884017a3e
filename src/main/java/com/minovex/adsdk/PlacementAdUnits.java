/*
 * Runs one ad placement from start to finish: it builds ad groups out of the configured units,
 * loads them, picks a ready unit to show, and passes unit callbacks on to the placement listener
 * while it counts per-unit statistics and sends analytics events. The constructor sorts units into
 * the priority-ordered adUnits list and the adUnitMap lookup. It then splits them into AdGroups by
 * custom group name, by platform, or as one serial group; Facebook units that have bidders go into
 * a separate group added last. Loading either hands the groups to a PlacementGroupManager for
 * priority-ordered loading or loads every group at once. Group callbacks return through onSuccess
 * and onError into checkFinish, and the onAdLoadedReturned flag, which load() resets, keeps
 * onADLoaded from firing twice.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IBidderLoadListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the show listener, load listener, statistic listener and bidder listener for its own
 * units, so it passes itself to every AdGroup and the group manager and gets every callback back
 * here keyed by ad unit id.
 */
public class PlacementAdUnits extends Adapter.IAdShowListener implements Adapter.IAdLoadListener, StatisticManager.IStatisticLoadListener, IBidderLoadListener {

    private static String TAG = "ADSDK_PlacementAdUnits";
    protected String placementId = "";
    protected AdType adType;
    protected IADListener placementListener;
    protected List<AdUnit> adUnits;
    protected Map<String, AdUnit> adUnitMap;
    protected List<AdGroup> adGroups;
    /**
     * The same units as adUnits sorted by ecpm, highest first; it is rebuilt on each
     * bidderLoadSuccess and stays null until the first bid arrives, and innerShow uses it only
     * when it is non-null.
     */
    protected List<AdUnit> adPriceUnits;
    /**
     * innerLoad(true) only checks this many top-priority units for a ready ad before it loads
     * again; the constructor sets it to the size of the whole unit list.
     */
    protected int loadUntilTopN;
    /**
     * Stops checkFinish from calling onADLoaded a second time; load() clears it, and it is set
     * only when a listener is present to get the callback.
     */
    protected boolean onAdLoadedReturned = false;
    PlacementGroupManager placementGroupManager;
    protected int mGroupWaitSeconds;
    protected boolean mParallel;//group is parallel
    protected boolean mCustomGroup;
    /**
     * Time of the last accepted show in milliseconds; -1 means nothing has been shown yet, so the
     * first show is never throttled.
     */
    long beforeShowTimeMills = -1;
    private List<AdUnit> mFacebookBiddingAdUnits;
    private AdGroup mFacebookBiddingGroup;
    /**
     * Decided once per instance, so every event this placement sends carries the same sampling
     * flag.
     */
    protected boolean mSampleChoosed;

    /**
     * Picks the subclass from the configured ad type string; any type not named here, rewarded
     * among them, uses this base class.
     */
    public static PlacementAdUnits create(AdConfig.PlacementInfo placementInfo, List<AdUnit> units){
        AdType adType = AdType.fromStr(placementInfo.adType);
        if (adType == AdType.BANNER){
            return new PlacementAdUnitsBanner(placementInfo , units);
        }else if (adType == AdType.NATIVE){
            return new PlacementAdUnitsNative(placementInfo , units);
        }else if (adType == AdType.SPLASH){
            return new PlacementAdUnitsSplash(placementInfo , units);
        }else if (adType == AdType.OFFERWALL){
            return new PlacementAdUnitsOfferwall(placementInfo , units);
        }else {
            return new PlacementAdUnits(placementInfo , units);
        }
    }

    public PlacementAdUnits(AdConfig.PlacementInfo placementInfo, List<AdUnit> adUnits) {
        // A placement with no units cannot build groups, so construction fails right away instead
        // of leaving a placement that can never load.
        if (adUnits == null || adUnits.isEmpty()) {
            throw new IllegalArgumentException("units should not be empty");
        }
        placementId = placementInfo.placementId;
        adType = AdType.fromStr(placementInfo.adType);
        mParallel = placementInfo.parallel;
        mCustomGroup = placementInfo.customGroup;
        mGroupWaitSeconds = placementInfo.group_wait_seconds;
        // The random sample value is compared once with the configured sampleSize; if it is less
        // than or equal, events from this placement are marked as sampled.
        mSampleChoosed = AdHelper.getInstance().getRandomNumberForSample()<=placementInfo.sampleSize;

        // store all units
        this.adUnits = new ArrayList<>();
        this.adUnitMap = new HashMap<>();
        if (this.adGroups == null) {
            this.adGroups = new ArrayList<>();
        }
        // Facebook bidding units are collected before grouping so that each grouping strategy can
        // leave them out of its own groups; they load only through mFacebookBiddingGroup.
        facebookBiddingToSingleGroup(adUnits);
        if (mCustomGroup){
            customParallelGroup(adUnits);
        }else  if (mParallel){
            platformParallelGroup(adUnits);
        }else {
            serialGroup(adUnits);
        }

        // The bidding group is added after all the other groups, so it is always last in adGroups.
        if (mFacebookBiddingGroup != null){
            adGroups.add(mFacebookBiddingGroup);
        }

        loadUntilTopN = adUnits.size();

    }


    private void initFacebookBidding(){
        if (mFacebookBiddingAdUnits == null){
            mFacebookBiddingAdUnits = new ArrayList<>();
        }
    }

    /**
     * Adds every unit on the FACEBOOK platform that has bidders to one list; the "FacebookBidding"
     * group is created only when at least one such unit exists.
     */
    private void facebookBiddingToSingleGroup(List<AdUnit> adUnits) {
        if (null == adUnits) return;
        initFacebookBidding();
        for (AdUnit adUnit : adUnits) {
            if (facebookBidding(adUnit)) {
                mFacebookBiddingAdUnits.add(adUnit);
            }
        }

        if (mFacebookBiddingAdUnits != null && mFacebookBiddingAdUnits.size() > 0) {
            mFacebookBiddingGroup = new AdGroup("FacebookBidding" , mFacebookBiddingAdUnits);
        }
    }

    /**
     * Removes every entry whose MD5 id matches the given unit, duplicates included, and edits the
     * list in place through the iterator.
     */
    private void removeFacebookBiddingFromList(AdUnit adUnit , List<AdUnit> units) {
        Iterator<AdUnit>  iterator = units.iterator();
        while(iterator.hasNext()){
            AdUnit unit = iterator.next();
            if (adUnit.getAdUnitIdMd5().equals(unit.getAdUnitIdMd5())){
                LogUtil.i(TAG , "removeFacebookBiddingFromList() "+ adUnit.getAdUnitId());
                iterator.remove();
            }
        }
    }

    private boolean facebookBidding(AdUnit adUnit) {
        return adUnit.haveBidders() && adUnit.getPlatform() == Platform.FACEBOOK;
    }

    /**
     * Reloads only the bidding group, with the current activity; onADShow calls it 1500 ms after
     * each show so a fresh bid is ready.
     */
    private void loadFacebookBidding(){
        if (mFacebookBiddingGroup != null && mFacebookBiddingGroup.getAdUnits() != null
                && mFacebookBiddingGroup.getAdUnits().size() > 0){
            LogUtil.i(TAG , "loadFacebookBidding()  size = "+ mFacebookBiddingGroup.getAdUnits().size());
            mFacebookBiddingGroup.load(AdHelper.getInstance().getActivity() , this , this);
        }
    }

    /**
     * Builds one AdGroup per platform. The groups are added in HashMap key order, not by priority,
     * so their order in adGroups has no defined relation to unit priority.
     */
    private void platformParallelGroup(List<AdUnit> adUnits) {
        //group in platform
        Map<Platform , List<AdUnit>> unitMap = new HashMap<>();

        for (AdUnit adUnit : adUnits) {
            //directly put into map
            adUnitMap.put(adUnit.getAdUnitId(), adUnit);

            //add to adUnits ordered by priority
            addAdUnitWithPriority(adUnit);

            if (facebookBidding(adUnit)){
                continue;
            }

            List<AdUnit> platformAdunits = unitMap.get(adUnit.getPlatform());
            if (platformAdunits == null) {
                platformAdunits = new ArrayList<>();
                platformAdunits.add(adUnit);
                unitMap.put(adUnit.getPlatform(), platformAdunits);
            } else {
                platformAdunits.add(adUnit);
            }
        }

        for (Platform platform : unitMap.keySet()) {
            AdGroup adGroup = new AdGroup(platform.getName(), unitMap.get(platform));
            adGroup.setPlacementId(placementId);
            adGroups.add(adGroup);
        }
    }

    /**
     * Builds one AdGroup per custom group name. Each group's priority comes from the first unit
     * added to it, which is the first such unit in the input list and not necessarily the one with
     * the highest priority.
     */
    private void customParallelGroup(List<AdUnit> adUnits) {
        // group use customGroup
        Map<String , List<AdUnit>> unitMap = new HashMap<>();

        for (AdUnit adUnit : adUnits) {
            String customGroupName = adUnit.getCustomGroupName();

            //directly put into map
            adUnitMap.put(adUnit.getAdUnitId(), adUnit);

            //add to adUnits ordered by priority
            addAdUnitWithPriority(adUnit);

            if (facebookBidding(adUnit)){
                continue;
            }

            List<AdUnit> adUnitList = unitMap.get(customGroupName);
            if (null == adUnitList){
                adUnitList = new ArrayList<>();
                adUnitList.add(adUnit);
                unitMap.put(customGroupName , adUnitList);
            }else {
                adUnitList.add(adUnit);
            }
        }

        for (String customGroupName : unitMap.keySet()){
            List<AdUnit> adUnitList = unitMap.get(customGroupName);

            if (adUnitList != null && adUnitList.size()!=0){
                AdGroup adGroup = new AdGroup(customGroupName , adUnitList);
                adGroup.setPlacementId(placementId);
                adGroup.setmGroupPriority(adUnitList.get(0).getmGroupPriority());
                adGroups.add(adGroup);
            }else {
                return;
            }
        }
    }

    /**
     * Puts every unit into a single serial group in priority order; Facebook bidding units are
     * left out because they already have their own group.
     */
    private void serialGroup(List<AdUnit> adUnits) {
        for (AdUnit adUnit : adUnits) {
            adUnitMap.put(adUnit.getAdUnitId(), adUnit);
            addAdUnitWithPriority(adUnit);
        }
        List<AdUnit> units = removeFbBiddingForGroup();
        AdGroup adGroup = new AdGroup(AdGroup.SERIAL_GROUP_NAME, units);
        adGroup.setPlacementId(placementId);
        adGroups.add(adGroup);
    }

    /**
     * 判断fb 是否有bidding , 将fb bidding 从单列表中剃除
     */
    private List<AdUnit> removeFbBiddingForGroup(){
        // haveFacebookBidders is true for bidders on any platform, but only FACEBOOK units are
        // removed below.
        if (haveFacebookBidders()){
            List<AdUnit> units = new ArrayList<>();
            units.addAll(adUnits);

            for (AdUnit unit : adUnits){
                if (facebookBidding(unit)){
                    removeFacebookBiddingFromList(unit , units);
                }
            }
            return units;
        }
        return adUnits;
    }

    /**
     * insert ordered by priority, highest first
     */
    private void addAdUnitWithPriority(AdUnit adUnit) {
        if (adUnit == null) {
            LogUtil.e(TAG, "adUnit null !!!");
            return;
        }

        for (int i = 0; i < adUnits.size(); ++i) {
            if (adUnit.getPriority() > adUnits.get(i).getPriority()) {
                adUnits.add(i, adUnit);
                return;
            }
        }
        adUnits.add(adUnit);
    }

    /**
     * Ready means at least one unit reports isValid; the first ready unit in priority order is the
     * one described in the optional adsdk_is_ready event.
     */
    protected boolean isValid(boolean needUpload, boolean userTrigger, String placementName) {

        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "adUnits null or empty in PlacementAdUnits");
            return false;
        }

        boolean placementIsValid = false;
        AdUnit validAdUnit = null;
        for (AdUnit adUnit : adUnits) {
            if (adUnit.isValid()) {
                placementIsValid = true;
                validAdUnit = adUnit;
                break;
            }
        }

        if (needUpload){
            Bundle bundle = new Bundle();
            bundle.putString("placement", placementId);
            bundle.putString("ready_status", placementIsValid ? "ready" : "not_ready");
            if (placementIsValid) {
                bundle.putString("unit_priority", "" + validAdUnit.getPriority());
                bundle.putString("platform", validAdUnit.getPlatform().name);
                bundle.putString("ad_id", validAdUnit.getAdUnitIdNoPlatform());
                bundle.putString("ad_type", validAdUnit.getAdType().name);
            }

            // Adds one key per unit with its fill or error status, so the event shows why
            // higher-priority units were not ready.
            allAdsStatusToBundle(bundle);

            bundle.putString("user_trigger", String.valueOf(userTrigger));
            // The position field falls back to the placement id when the caller gives no placement
            // name.
            if (TextUtils.isEmpty(placementName)) {
                bundle.putString("position", placementId);
            } else {
                bundle.putString("position", placementName);
            }
            bundle.putString("configName", AdHelper.getInstance().getConfigName());
            bundle.putString("config_version", String.valueOf(AdHelper.getInstance().getConfigVersion()));
            AdHelper.getInstance().sendEvent(false, "adsdk_is_ready", bundle , mSampleChoosed);
        }
        return placementIsValid;
    }

    /**
     * With needCheckValid, a ready unit among the top loadUntilTopN units makes the load
     * unnecessary. Example: loadUntilTopN=2 checks units 1 and 2, breaks when it reaches unit 3,
     * and then loads; without the check it always loads.
     */
    public void innerLoad(boolean needCheckValid) {
        if (needCheckValid) {
            for (int i = 0; i < adUnits.size(); ++i) {
                if (loadUntilTopN < i + 1) {
                    LogUtil.i(TAG, String.format("%s: need auto load (loadUntilTopN=%d)", placementId, loadUntilTopN));
                    break;
                }
                if (adUnits.get(i).isValid()) {
                    // A ready unit found here is also passed to the auto-test hook before
                    // returning.
                    AutoTestAnalyze.getInstance().testForceShow(this, adUnits.get(i));
                    LogUtil.i(TAG, String.format("%s: adUnit valid at %d (loadUntilTopN=%d)", placementId, i + 1, loadUntilTopN));
                    return;
                }
            }
        }

        // Priority-ordered group loading is used only for custom groups when no group is already
        // filled or requesting; in every other case all groups load at once.
        if (serialPriorityGroup()){
            initGroupManager();
            placementGroupManager.loadGroupByPriority();
        }else {
            loadAllGroups();
        }
    }

    /**
     * 串行时group判断
     */
    private boolean serialPriorityGroup(){
        // group is_loaded_stata return
        boolean isFillState = true;
        for (int i = 0 , len = adGroups.size() ; i < len ; i ++){
            if (adGroups.get(i).groupIsFillState()){
                LogUtil.i(TAG , " group fill_state "+
                        "  group_name = "+ adGroups.get(i).getmGroupName());
                isFillState = false;
                break;
            }
        }
        //is_requesting return
        boolean isRequestingState = true;
        for (int i = 0 , len = adGroups.size() ; i < len ; i ++){
            if (adGroups.get(i).groupIsRequestingState()){
                LogUtil.i(TAG , " group is_requesting_state "+
                        "  group_name = "+ adGroups.get(i).getmGroupName());
                isRequestingState = false;
                break;
            }
        }

       return  mCustomGroup && isFillState && isRequestingState;
    }

    /**
     * The manager is created once and keeps the adGroups list and these listeners; later calls
     * reuse it unchanged.
     */
    private void initGroupManager() {
        if (placementGroupManager == null){
            placementGroupManager = new PlacementGroupManager();
            placementGroupManager.setmGroupWaitSeconds(mGroupWaitSeconds);
            placementGroupManager.setAdGroups(adGroups);
            placementGroupManager.setmIloadListener(this);
            placementGroupManager.setmStatisticLoadListener(this);
        }
    }

    /**
     * Without a current activity nothing loads and no callback is sent, so the listener hears
     * nothing back.
     */
    private void loadAllGroups(){
        if (AdHelper.getInstance().getActivity() != null){
            for (AdGroup adGroup : adGroups) {
                adGroup.setmIbidderLoadListener(this);
                adGroup.load(AdHelper.getInstance().getActivity() , this , this);
            }
        }
    }

    /**
     * Resets the loaded-callback guard before loading so the next fill can report onADLoaded
     * again; it skips the ready check and always starts a load.
     */
    public void load(Activity activity) {
        if (adGroups == null || adGroups.isEmpty()) {
            LogUtil.e(TAG, "try to load empty adGroups");
            if (placementListener != null) {
                placementListener.onError("", AdError.EmptyAdgoups);
            }
            return;
        }

        onAdLoadedReturned = false;

        innerLoad(false);
    }

    /**
     * When any unit has bidders and at least one bid has arrived, the highest-ecpm ready unit is
     * shown; otherwise the highest-priority ready unit. If none is ready, it reports an error,
     * sends adsdk_no_show and starts a reload.
     */
    protected void innerShow() {
        if (haveFacebookBidders()&& adPriceUnits != null){
            LogUtil.e(TAG , "innerShow() exist bidders");
            for (AdUnit adUnit : adPriceUnits){
                if (adUnit.isValid()) {
                    printPriceLog();
                    showLogic(adUnit);
                    return;
                }
            }
        }else {
            LogUtil.e(TAG , "innerShow() not have  bidders");
            for (AdUnit adUnit :  adUnits){
                if (adUnit.isValid()) {
                    showLogic(adUnit);
                    return;
                }
            }
        }

        LogUtil.e(TAG, "no valid ad to show");

        // Splash placements do not get onError here when nothing is ready.
        if (placementListener != null && getAdType()!=AdType.SPLASH) {
            placementListener.onError("", AdError.NoValidAdunit);
        }

        adsdk_no_show_statistic();

        innerLoad(false);
    }

    /**
     * Returns true for bidders on any platform, not only Facebook.
     */
    boolean haveFacebookBidders(){
        for (AdUnit adUnit : adUnits){
            if (adUnit.haveBidders()){
                return true;
            }
        }
        return false;
    }

    boolean haveFbApplovinBidders(){
        for (AdUnit adUnit : adUnits){
            if (adUnit.haveFbApplovinBidders()){
                return true;
            }
        }
        return false;
    }

    boolean haveFbFacebookBidders(){
        for (AdUnit adUnit : adUnits){
            if (adUnit.haveFbFacebookBidders()){
                return true;
            }
        }
        return false;
    }

    /**
     * The event carries only units that have a recorded error, keyed by their non-MD5 id.
     */
    private void adsdk_no_show_statistic() {
        Bundle bundle = new Bundle();
        bundle.putString("placement" , placementId);
        bundle.putString("configName" , AdHelper.getInstance().getConfigName());
        bundle.putString("config_version",String.valueOf(AdHelper.getInstance().getConfigVersion()));
        addAdUnitStatusToBundle(bundle);

        AdHelper.getInstance().sendEvent(false , "adsdk_no_show" , bundle , mSampleChoosed);
    }

    /**
     * An exception in the willShow hook is logged and swallowed so the show still goes ahead. The
     * show is then throttled: it runs when nothing was shown before, when the clock has not moved
     * forward, or when more than getmShowMilliSeconds has passed. Example: with 3000 ms and a last
     * show at 10000, a call at 12000 or 13000 is dropped, and a call at 13001 shows.
     */
    void showLogic(AdUnit adUnit) {
        try {
            willShow(adUnit);
        } catch (Throwable t) {
            LogUtil.e(TAG, "onShowError", t);
        }
        long current = System.currentTimeMillis();
        if (beforeShowTimeMills == -1 || current-beforeShowTimeMills<=0 ||
                current - beforeShowTimeMills > AdHelper.getInstance().getmShowMilliSeconds()){
                // The show position is looked up by the unit's placement id just before each show.
                adUnit.setShowPosition(AdHelper.getInstance().getShowPositionMap().get(adUnit.getPlacementId()));
                adUnit.show(getParent() , this);
                beforeShowTimeMills = System.currentTimeMillis();
                // The hooks and the show counter run only when the show was not throttled.
                onADShow_callback(adUnit);
                trueShowStatisticForSpecialPlatform(adUnit);
                showStatistic(adUnit);
        }else {
            LogUtil.i(TAG ," last show()  interval low "+
                    AdHelper.getInstance().getmShowMilliSeconds() +" ms" +"  ，  return  back ");
            return;
        }
    }

    /**
     * Counts show attempts made by this class; shows the SDK confirms are counted apart in
     * trueShowStatistic.
     */
    protected void showStatistic(AdUnit adUnit){
        AdUnit dbUnit = getAdUnitById(adUnit.getAdUnitId());
        if (dbUnit != null){
            dbUnit.show_statistic++;
        }
    }

    /**
     * Empty hooks that subclasses override to prepare a unit, react to a show, or record
     * platform-specific show statistics.
     */
    protected  void willShow(AdUnit adUnit){ }
    protected void onADShow_callback(AdUnit adUnit){}
    protected  void trueShowStatisticForSpecialPlatform(AdUnit adUnit){}

    /**
     * The base placement has no container view; subclasses that show into a view return their
     * parent here.
     */
    protected ViewGroup getParent(){
        return null;
    }

    /**
     * The parent argument is not used here; only the unit list is checked before innerShow.
     */
    public void show(ViewGroup parent) {
        if (adUnits == null || adUnits.isEmpty()) {
            LogUtil.e(TAG, "try to show empty adGroups");
            if (placementListener != null) {
                placementListener.onError("", AdError.EmptyAdgoups);
            }
            return;
        }

        innerShow();
    }

    public void close() {
    }

    /**
     * Merges the error maps of all groups into a new map; when two groups record the same unit id,
     * the later group's entry wins.
     */
    private Map<String, AdError> getAdErrorMap() {
        Map<String, AdError> adErrorMap = new HashMap<>();
        if (adGroups == null) {
            return adErrorMap;
        }
        for (AdGroup adGroup : adGroups) {
            if (adGroup.getAdErrorMap() != null) {
                adErrorMap.putAll(adGroup.getAdErrorMap());
            }
        }
        return adErrorMap;
    }

    /**
     * Reports every unit: "fill" if ready, otherwise its recorded error mapped to no_fill,
     * requesting or the error's message, and "requesting" when no error has been recorded yet.
     */
    private void allAdsStatusToBundle(Bundle bundle){
        if (adUnitMap == null) {
            return;
        }
        Map<String, AdError> adErrorMap =  getAdErrorMap();

        for (AdUnit adUnit : adUnits) {
            if (adUnit == null) {
                continue;
            }
            String key = adUnit.getAdUnitIdNoMd5();
            if (adUnit.isValid()) {
                bundle.putString(key, "fill");
                continue;
            }
            if (adErrorMap.containsKey(adUnit.getAdUnitId())) {
                AdError error = adErrorMap.get(adUnit.getAdUnitId());
                if (error == AdError.NoFill) {
                    bundle.putString(key, "no_fill");
                } else if (error == AdError.AdIsLoading) {
                    bundle.putString(key, "requesting");
                } else {
                    bundle.putString(key, error.getErrorMessageForFirebase());
                }
            } else {
                bundle.putString(key, "requesting");
            }
        }
    }



    /**
     * Unlike allAdsStatusToBundle, this covers only units that have a recorded error, and error
     * keys not in adUnitMap are only logged.
     */
    private void addAdUnitStatusToBundle(Bundle bundle) {
        Map<String, AdError> errorMap = getAdErrorMap();
        for (String key : errorMap.keySet()) {
            if (adUnitMap != null && adUnitMap.containsKey(key)) {
                String adUnitNoPlat = adUnitMap.get(key).getAdUnitIdNoMd5();
                AdError error = errorMap.get(key);
                if (error == AdError.NoFill) {
                    bundle.putString(adUnitNoPlat, "no_fill");
                } else if (error == AdError.AdIsLoading) {
                    bundle.putString(adUnitNoPlat, "requesting");
                } else {
                    bundle.putString(adUnitNoPlat, error.getErrorMessageForFirebase());
                }
            } else {
                LogUtil.e(TAG, "not found adUnit in adUnitMap: " + key);
            }
        }
    }

    /**
     * Listener callbacks get the platform name rather than the unit id; ids not in the map give
     * "unknown".
     */
    protected String getPlatformNameByAdUnitId(String adUnitId) {
        if (adUnitMap.get(adUnitId) != null) {
            return adUnitMap.get(adUnitId).getPlatform().getName();
        } else {
            return "unknown";
        }
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void onADClick(String adUnitId) {
        super.onADClick(adUnitId);
        LogUtil.i(TAG, String.format("onADClick: %s: %s", placementId, adUnitId));

        if (placementListener != null) {
            placementListener.onADClick(getPlatformNameByAdUnitId(adUnitId));
        }

        clickStatistic(adUnitId);
    }

    private void clickStatistic(String adUnitId){
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null){
            adUnit.click_statistic++;
        }

        // Click counts are saved at once so they outlast the process.
        AdHelper.getInstance().saveStatistic();
    }

    /**
     * Both counters below add one by reading the value through the getter and writing it back
     * through the setter.
     */
    private void retryStatistic(String adUnitId){
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null){
            adUnit.setRetry_statistic(adUnit.getRetry_statistic() + 1);
        }
    }

    private void tryLoadStatistic(String adUnitId){
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null){
            adUnit.setTry_request_statistic(adUnit.getTry_request_statistic() + 1);
        }
    }

    /**
     * Fires on a confirmed show: it tells the listener, counts a true show, tells Facebook bidder
     * adapters, and reloads the bidding group after 1500 ms.
     */
    @Override
    public void onADShow(String adUnitId) {
        super.onADShow(adUnitId);
        LogUtil.i(TAG, String.format("onADShow: %s: %s", placementId, adUnitId));
        LogUtil.i(LTVManager.TAG, String.format("onADShow: %s: %s", placementId, adUnitId));

        if (placementListener != null) {
            placementListener.onADShow(getPlatformNameByAdUnitId(adUnitId));
        }

        trueShowStatistic(adUnitId);

        notifyFacebookBidderOnAdShow(adUnitId , adType);

        AdHelper.runOnMTDelay(()->{
            loadFacebookBidding();
        },1500);
    }

    /**
     * counts a real show of the ad unit and saves the statistics
     */
    protected void trueShowStatistic(String adUnitId) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null) {
            adUnit.true_show_statistic++;
        }

        AdHelper.getInstance().saveStatistic();
    }

    /**
     * Every Facebook unit with an adapter hears about the shown unit id, including shows of units
     * on other platforms.
     */
    private void notifyFacebookBidderOnAdShow(String adUnitId , AdType adType) {
        if (haveFacebookBidders()) {
            for (AdUnit adUnit: adUnits){
                if (adUnit.getPlatform() == Platform.FACEBOOK && adUnit.getAdapter() != null ){
                    adUnit.getAdapter().notifyBidderOnAdShow(adUnitId , adType);
                }
            }
        }
    }

    /**
     * adsdk_rc_received is always sent, while adsdk_rc_called is sent only after a listener was
     * actually told, so the two counts differ by the rewards that reached no listener.
     */
    @Override
    public void onRewardedVideoCompleted(String adUnitId) {
        super.onRewardedVideoCompleted(adUnitId);
        LogUtil.i(TAG, String.format("onRewardedVideoCompleted: %s: %s", placementId, adUnitId));

        StatisticManager.rewardCompletedUpload(adUnitMap.get(adUnitId) ,"adsdk_rc_received" , mSampleChoosed);

        if (placementListener != null) {
            placementListener.onRewardedVideoCompleted(getPlatformNameByAdUnitId(adUnitId));

            StatisticManager.rewardCompletedUpload(adUnitMap.get(adUnitId) ,"adsdk_rc_called" , mSampleChoosed);
        }
    }

    /**
     * Closing an ad starts the next load right away when an activity exists.
     */
    @Override
    public void onADClose(String adUnitId) {
        super.onADClose(adUnitId);
        LogUtil.i(TAG, String.format("onADClose: %s: %s", placementId, adUnitId));

        if (placementListener != null) {
            placementListener.onADClose(getPlatformNameByAdUnitId(adUnitId));
        }
        LogUtil.i(TAG, "AD closed，auto load next");
        if (AdHelper.getInstance().getActivity() != null) {
            load(AdHelper.getInstance().getActivity());
        }
    }

    @Override
    public void onADTimeOut(String adUnitId) {
        super.onADTimeOut(adUnitId);
        if (placementListener != null) {
            placementListener.onADTimeOut(getPlatformNameByAdUnitId(adUnitId));
        }
    }

    /**
     * Walks units in priority order up to the first ready one. allError stays true only if each
     * unit before it has an error other than AdIsLoading in some group. Rewarded and splash report
     * the first ready unit at once; other types wait for the higher-priority units to fail.
     * Example: A (priority 5) is still loading when B (3) fills, so nothing fires; when A then
     * returns NoFill, onError calls this again and onADLoaded fires for B.
     */
    private void checkFinish() {
        if (adGroups == null || adUnits == null) {
            LogUtil.e(TAG, "adGroups null or adUnits null");
            return;
        }
        // Once onADLoaded has fired, further fills are ignored until load() resets the flag.
        if (onAdLoadedReturned) {
            return;
        }

        AdUnit validAdUnit = null;
        boolean allError = true;
        for (AdUnit u : adUnits) {
            if (u.isValid()) {
                validAdUnit = u;
                break;
            }

            boolean currentUnitError = false;
            for (AdGroup adGroup : adGroups) {
                if (adGroup.getAdErrorMap().containsKey(u.getAdUnitId())
                        && adGroup.getAdErrorMap().get(u.getAdUnitId()) != AdError.AdIsLoading) {
                    currentUnitError = true;
                    break;
                }
            }
            if (!currentUnitError) {
                allError = false;
            }
        }

        if (validAdUnit != null && (adType == AdType.REWARDED || adType == AdType.SPLASH || allError)) {
            LogUtil.i(TAG, "onADLoaded: " + placementId + ":" + validAdUnit.getPlatform().getName());
            if (placementListener != null) {
                onAdLoadedReturned = true;
                placementListener.onADLoaded(validAdUnit.getPlatform().getName());
            }
        }
    }

    /**
     * Counts the fill, sends the per-unit group-loaded callback, then checks whether the placement
     * as a whole can report loaded.
     */
    @Override
    public void onSuccess(String adUnitId) {
        LogUtil.i(TAG, String.format("onSuccess: %s: %s", placementId, adUnitId));
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null){
            adUnit.fill_statistic++;
        }
        if (placementListener != null) {
            placementListener.onADGroupLoaded(getPlatformNameByAdUnitId(adUnitId));
        }
        checkFinish();
    }

    /**
     * Errors are passed on per unit, and checkFinish runs again because a failure can clear the
     * way for a lower-priority ready unit.
     */
    @Override
    public void onError(String adUnitId, AdError adError) {
        LogUtil.e(TAG, String.format("onError: %s:%s:%s", placementId, adUnitId, adError));
        if (placementListener != null) {
            placementListener.onError(getPlatformNameByAdUnitId(adUnitId), adError);
        }

        checkFinish();
    }

    private boolean isSplashError(AdError adError) {
        return getAdType() == AdType.SPLASH && adError != AdError.AdLoadFail;
    }

    /**
     * Linear search of the priority list; returns null when there is no match, including for a
     * null id.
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

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementListener(IADListener placementListener) {
        this.placementListener = placementListener;
    }

    /**
     * Clears the listener first so callbacks raised while units are destroyed reach no one.
     */
    public void destroy() {
        placementListener = null;

        close();

        if (adUnits != null) {
            for (AdUnit adUnit : adUnits) {
                adUnit.destroy();
            }
        }
    }

    public void setLoadUntilTopN(int n) {
        loadUntilTopN = n;
    }

    /**
     * Returns the live priority-ordered list, not a copy.
     */
    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    @Override
    public void onRealLoadStatistic(String adUnitId) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null) {
            adUnit.request_statistic++;
        }
    }

    /**
     * NoFill only raises the unit's counter; every other error is sent as an adsdk_fill_error
     * event.
     */
    @Override
    public void onLoadErrorStatistic(String adUnitId , AdError adError){

        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null){
            if (adError == AdError.NoFill){
                adUnit.no_fill_statistic++;
            }
        }
        if (!AdError.NoFill.equals(adError)){
            adsdk_fill_error(adUnitId ,adError);
        }
    }

    /**
     * Records the last, largest, smallest and total cost, plus a count of successful loads, so an
     * average can be worked out. A minimum of 0 means unset. Example: the first cost of 800 sets
     * the minimum to 800, and a later 500 lowers it to 500.
     */
    @Override
    public void loadSuccessCostTime(String adUnitId, long costTimes) {
        AdUnit adUnit = getAdUnitById(adUnitId);
        if (adUnit != null) {
            adUnit.cost_seconds_statistic = costTimes;
            adUnit.max_cost_seconds_statistic = Math.max(adUnit.max_cost_seconds_statistic, costTimes);
            if (adUnit.min_cost_seconds_statistic == 0) {
                adUnit.min_cost_seconds_statistic = costTimes;
            } else {
                adUnit.min_cost_seconds_statistic = Math.min(adUnit.min_cost_seconds_statistic, costTimes);
            }
            adUnit.total_cost_seconds_statistic += costTimes;
            adUnit.load_success_counts_statistic++;
        }
    }

    @Override
    public void onRetryLoadStatistic(String adUnitId){
        retryStatistic(adUnitId);
    }

    @Override
    public void onTryRequestStatistic(String adUnitId){
        tryLoadStatistic(adUnitId);
    }
    /**
     * firebase  fill error  statistic bundle   event adsdk_fill_error
     */
    private void adsdk_fill_error(String adUnitId ,AdError adError){
        AdUnit adUnit = getAdUnitById(adUnitId);

        Bundle bundle = new Bundle();
        bundle.putString("placement",placementId);
        if (adUnit!= null){
            bundle.putString("platform" , adUnit.getPlatform().getName());
            bundle.putString("unit_priority", String.valueOf(adUnit.getPriority()));
            bundle.putString("ad_id" , adUnit.getAdUnitIdNoPlatform());
        }
        bundle.putString("error_message",adError.getErrorMessageForFirebase());

        bundle.putString("configName" , AdHelper.getInstance().getConfigName());
        bundle.putString("config_version",String.valueOf(AdHelper.getInstance().getConfigVersion()));

        AdHelper.getInstance().sendEvent(false , "adsdk_fill_error" , bundle , mSampleChoosed);
    }

    /**
     * called when bidder load success and acquire unit ecpm price
     * @param jsonObject
     * eg: adunitid:'/6499/example/banner'
     *     ecpm : 102.0
     */
    @Override
    public void bidderLoadSuccess(JSONObject jsonObject) {
        if (jsonObject == null || adUnits == null){
            return;
        }else {
            // A missing id becomes an empty string, which matches no unit, but the sorted list is
            // still rebuilt.
            String adUnitId = jsonObject.optString("adunitid" , "");
            double ecpm = jsonObject.optDouble("ecpm" , 0 );
            for (AdUnit adUnit : adUnits){
                if (adUnitId.equals(adUnit.getAdUnitId())){
                    adUnit.ecpm = ecpm;
                    adUnitMap.put(adUnit.getAdUnitId(), adUnit);
                    break;
                }
            }

            if (adPriceUnits == null) {
                adPriceUnits = new ArrayList<>();
            }
            adPriceUnits.clear();
            adPriceUnits.addAll(adUnits);

            Collections.sort(adPriceUnits, (o1, o2) -> {
                double value =  o1.getEcpm() - o2.getEcpm();
                if (value > 0 ){
                    return -1 ;
                }else if (value < 0){
                    return 1 ;
                }
                return 0;
            });
            LogUtil.i(TAG , "bidderLoadSuccess() adunitid = "+adUnitId);
        }
    }

    @Override
    public void biddershow(JSONObject jsonObject) {
        if (jsonObject == null){
            return;
        }
        try {
            String adUnitId = jsonObject.optString("adunitid" , "");
            double ecpm = jsonObject.optDouble("ecpm" , 0);
            String winBidder = jsonObject.optString("winbidder" , "");
            AdUnit adUnit = getAdUnitById(adUnitId);
            if (adUnit == null){
                return;
            }
            double winBidderEcpm = adUnit.setWinBidderecpm(ecpm , adPriceUnits);
            adUnit.setTrueShowPrice(winBidder , winBidderEcpm);
            if (null != adPriceUnits) {
                LogUtil.i(TAG, "biddershow() win_bidder_price = " + winBidderEcpm + "  size = " + adPriceUnits.size());
            }
        }catch (Exception e){
            LogUtil.w(TAG , "biddershow()  exception = "+e.getMessage());
        }
    }

    /**
     * Logs each unit's id, platform and ecpm in sorted order before a bidding show.
     */
    private void printPriceLog(){
        if (adPriceUnits != null && adPriceUnits.size() > 0){
            for (AdUnit adUnit : adPriceUnits){
                LogUtil.i(TAG , " adunit_id = "+adUnit.getAdUnitId() + "   platform = "+adUnit.getPlatform()+ "   ecpm =  "+adUnit.ecpm);
            }
        }
    }
}
