/*
 * Holds the SDK's single state: the activity, the config metadata, one Adapter per platform and
 * one PlacementAdUnits per placement id. init parses the config and builds AdUnits, restoring
 * their saved counters. It then initialises each adapter with its platform's ad-unit ids and
 * bidder configs, binds units to adapters and groups them into placements. load, isValid, show and
 * setListener only look up a placement by id. Calling init again destroys the old placements
 * first. saveStatistic and restoreStatistic round-trip unit counters through shared preferences,
 * keyed by each unit's md5 id.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.mediation.admob.AdmobAdapter;
import com.minovex.adsdk.mediation.facebook.FacebookAdapter;
import com.minovex.adsdk.mediation.unity.UnityAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ad SDK's entry. init creates one adapter per platform of the config, the ad units and each
 * placement; the game then loads, checks and shows a placement by its id.
 */
public class AdHelper {
    private static String TAG = "ADSDK_AdHelper";
    private static final String STATISTIC_PREFS = "adsdk_statistic";
    private static final AdHelper instance = new AdHelper();
    /**
     * Bound to the main looper when the class loads, so runOnMT and runOnMTDelay can post from any
     * thread.
     */
    private static Handler handlerMT = new Handler(Looper.getMainLooper());

    /**
     * The app's analytics: gets every event that the sampling lets through.
     */
    public interface IEventSender {
        void sendEvent(String event, Bundle params);
    }

    private Activity mActivity;
    private String configName = "";
    private int configVersion;
    private long mShowMilliSeconds;
    private IEventSender eventSender;
    private final Random random = new Random();
    private final Map<Platform, Adapter> adapters = new HashMap<>();
    private final Map<String, PlacementAdUnits> placements = new HashMap<>();
    /**
     * Written by show and read through getShowPositionMap; init does not clear it.
     */
    private final Map<String, String> showPositionMap = new HashMap<>();

    public static AdHelper getInstance() {
        return instance;
    }

    public void init(Activity activity, String configJson) {
        AdConfig config;
        try {
            // A config that fails to parse leaves the previous state untouched, because nothing is
            // cleared until parsing has succeeded.
            config = AdConfig.parse(configJson);
        } catch (JSONException e) {
            LogUtil.e(TAG, "bad ad config", e);
            return;
        }
        // Old placements are destroyed before the maps are cleared so their units release their
        // ads; the old adapters are just replaced by new instances below.
        for (PlacementAdUnits placement : placements.values()) {
            placement.destroy();
        }
        placements.clear();
        adapters.clear();
        mActivity = activity;
        configName = config.configName;
        configVersion = config.configVersion;
        mShowMilliSeconds = config.showIntervalMs;

        // units first: each adapter gets its units' ad types and bidder configs
        Map<AdConfig.PlacementInfo, List<AdUnit>> placementUnits = new HashMap<>();
        Map<Platform, Map<String, AdType>> typesByPlatform = new HashMap<>();
        Map<Platform, Map<String, JSONObject>> biddersByPlatform = new HashMap<>();
        // Counters are restored while the units are built, before any load, so statistics carry
        // over across init calls and launches.
        SharedPreferences prefs = activity.getSharedPreferences(STATISTIC_PREFS, Activity.MODE_PRIVATE);
        for (AdConfig.PlacementInfo info : config.placements) {
            List<AdUnit> units = new ArrayList<>();
            for (int i = 0; i < info.adUnits.length(); i++) {
                AdUnit unit = new AdUnit(info.placementId, AdType.fromStr(info.adType), info.adUnits.optJSONObject(i));
                // Units whose platform or ad type is not recognised are dropped here, so every
                // later unit has both set; a placement's ad_type applies to all of its units.
                if (unit.getPlatform() == null || unit.getAdType() == null) {
                    LogUtil.e(TAG, "unknown platform or ad type: " + unit.getAdUnitId());
                    continue;
                }
                restoreStatistic(prefs, unit);
                units.add(unit);
                // The per-platform map is keyed by ad unit id, so an id repeated across placements
                // of one platform keeps the last type.
                mapOf(typesByPlatform, unit.getPlatform()).put(unit.getAdUnitId(), unit.getAdType());
                if (unit.getBidders() != null) {
                    mapOf(biddersByPlatform, unit.getPlatform()).put(unit.getAdUnitId(), unit.getBidders());
                }
            }
            placementUnits.put(info, units);
        }

        // Only platforms listed in the config's platforms section get an adapter; a unit whose
        // platform is not listed gets a null adapter in the binding loop below.
        for (Map.Entry<String, String> entry : config.platformAppIds.entrySet()) {
            Platform platform = Platform.fromStr(entry.getKey());
            Adapter adapter = platform == null ? null : createAdapter(platform);
            if (adapter == null) {
                LogUtil.e(TAG, "no adapter for platform " + entry.getKey());
                continue;
            }
            Map<String, Object> extras = new HashMap<>();
            // mapOf creates the maps on demand, so an adapter with no units still receives empty
            // maps rather than null.
            extras.put("adUnitIdTypes", mapOf(typesByPlatform, platform));
            extras.put("adUnitBidders", mapOf(biddersByPlatform, platform));
            // The init-success callback only logs.
            adapter.init(activity.getApplication(), entry.getValue(),
                    () -> LogUtil.i(TAG, platform.getName() + " init success"), extras);
            adapter.setMainActivity(activity);
            adapters.put(platform, adapter);
        }

        for (AdConfig.PlacementInfo info : config.placements) {
            // The map is keyed by the PlacementInfo instance; PlacementInfo does not override
            // equals, so each lookup matches by identity.
            List<AdUnit> units = placementUnits.get(info);
            for (AdUnit unit : units) {
                // Adapters exist only after the loop above, so binding waits until here;
                // adapters.get returns null for an unconfigured platform, which AdUnit.load then
                // reports as an error.
                unit.setAdapter(adapters.get(unit.getPlatform()));
            }
            // A placement with no usable units is not registered, so later calls with its id log
            // an unknown placement and do nothing.
            if (units.isEmpty()) {
                LogUtil.e(TAG, "no ad units for placement " + info.placementId);
                continue;
            }
            // A repeated placement id replaces the earlier entry.
            placements.put(info.placementId, PlacementAdUnits.create(info, units));
        }
    }

    /**
     * Get-or-create: returns the platform's inner map, first inserting an empty HashMap when there
     * is none, so callers can put into the result directly.
     */
    private static <V> Map<String, V> mapOf(Map<Platform, Map<String, V>> byPlatform, Platform platform) {
        Map<String, V> map = byPlatform.get(platform);
        if (map == null) {
            map = new HashMap<>();
            byPlatform.put(platform, map);
        }
        return map;
    }

    private Adapter createAdapter(Platform platform) {
        switch (platform) {
            case ADMOB:
                return new AdmobAdapter();
            case UNITY:
                return new UnityAdapter();
            case FACEBOOK:
                return new FacebookAdapter();
            // Any other Platform value, such as APPLOVIN, gets no adapter, and init logs and skips
            // that platform.
            default:
                return null;
        }
    }

    public void setListener(String placementId, IADListener listener) {
        PlacementAdUnits placement = getPlacement(placementId);
        if (placement != null) {
            placement.setPlacementListener(listener);
        }
    }

    public void load(String placementId) {
        PlacementAdUnits placement = getPlacement(placementId);
        if (placement != null) {
            placement.load(mActivity);
        }
    }

    public boolean isValid(String placementId) {
        PlacementAdUnits placement = getPlacement(placementId);
        // Gives false when the id is unknown, without calling into any placement.
        return placement != null && placement.isValid(true, false, null);
    }

    /**
     * The container takes banner, native, splash and offerwall ads; position names where the game
     * shows the placement.
     */
    public void show(String placementId, String position, ViewGroup container) {
        PlacementAdUnits placement = getPlacement(placementId);
        if (placement != null) {
            // The position is recorded only when the placement exists, and before the show starts.
            showPositionMap.put(placementId, position);
            placement.show(container);
        }
    }

    PlacementAdUnits getPlacement(String placementId) {
        PlacementAdUnits placement = placements.get(placementId);
        if (placement == null) {
            LogUtil.e(TAG, "unknown placement " + placementId);
        }
        return placement;
    }

    public void setEventSender(IEventSender sender) {
        eventSender = sender;
    }

    /**
     * A sampled-out placement's events are dropped unless mustSend.
     */
    public void sendEvent(boolean mustSend, String event, Bundle bundle, boolean sampleChoosed) {
        // With mustSend false and sampleChoosed false the event is dropped; if either is true it
        // is logged, and it is also sent when a sender is set.
        if (!mustSend && !sampleChoosed) {
            return;
        }
        LogUtil.i(TAG, "sendEvent " + event + " " + bundle);
        if (eventSender != null) {
            eventSender.sendEvent(event, bundle);
        }
    }

    /**
     * Keeps every unit's counters, by the unit's md5 id.
     */
    public void saveStatistic() {
        if (mActivity == null) {
            return;
        }
        // All units of all placements share one editor, and apply writes them together without
        // blocking the caller.
        SharedPreferences.Editor editor = mActivity.getSharedPreferences(STATISTIC_PREFS, Activity.MODE_PRIVATE).edit();
        for (PlacementAdUnits placement : placements.values()) {
            for (AdUnit unit : placement.getAdUnits()) {
                try {
                    // A unit that fails to serialise is skipped, and the other units are still
                    // saved.
                    editor.putString(unit.getAdUnitIdMd5(), unit.statisticToJson().toString());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "saveStatistic", e);
                }
            }
        }
        editor.apply();
    }

    private void restoreStatistic(SharedPreferences prefs, AdUnit unit) {
        // Uses the same platform-plus-md5 key as saveStatistic; a unit new to this device has no
        // entry and keeps its zero counters.
        String saved = prefs.getString(unit.getAdUnitIdMd5(), null);
        if (saved != null) {
            try {
                unit.statisticFromJson(new JSONObject(saved));
            } catch (JSONException e) {
                LogUtil.e(TAG, "restoreStatistic", e);
            }
        }
    }

    /**
     * 1 to 100, compared with a placement's sample size (percent).
     */
    public int getRandomNumberForSample() {
        // nextInt(100) returns 0 to 99, so the result is 1 to 100 inclusive; for example, a draw
        // of at most 30 happens 30 times in 100.
        return random.nextInt(100) + 1;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getConfigName() {
        return configName;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public long getmShowMilliSeconds() {
        return mShowMilliSeconds;
    }

    /**
     * placement id -> the position it was last shown at
     */
    public Map<String, String> getShowPositionMap() {
        return showPositionMap;
    }

    public static void runOnMT(Runnable runnable) {
        // Runs inline when already on the main thread, which keeps it in order with the caller;
        // from any other thread it runs later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handlerMT.post(runnable);
        }
    }

    public static void runOnMTDelay(Runnable runnable, long delayMillis) {
        // Always posts, even when called from the main thread; the delay is in milliseconds.
        handlerMT.postDelayed(runnable, delayMillis);
    }
}
