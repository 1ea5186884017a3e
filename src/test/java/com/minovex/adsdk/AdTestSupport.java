/*
 * Base of the AdHelper tests. Before each test it starts a DelegateActivity and routes every event
 * that AdHelper sends into events, keyed by name, so a later event replaces an earlier one of the
 * same name. init builds a config from placement and unit strings written with single quotes and
 * swaps those for double quotes. It then registers the one shared AdEvents listener on each
 * placement, so heard holds the callbacks of all placements in call order.
 */
package com.minovex.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dalriren.unity.delegate.unity.DelegateActivity;
import com.minovex.adsdk.mediation.AdEvents;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's side of the ad tests: its activity, a config written in short, and what the
 * placement listener (AdEvents) and the event sender heard.
 */
public abstract class AdTestSupport {
    protected Activity activity;
    protected final AdEvents listener = new AdEvents();
    /**
     * The listener's own list, so clearing heard also clears what the listener has recorded.
     */
    protected final List<String> heard = listener.events;
    protected final Map<String, Bundle> events = new HashMap<>();

    @Before
    public void setUpGame() {
        UnityAds.reset();
        activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        AdHelper.getInstance().setEventSender((event, params) -> events.put(event, params));
    }

    /** Inits AdHelper with placements written with ' for ". */
    protected void init(long showIntervalMs, String... placements) {
        String json = "{'config_name':'test','config_version':3,'show_interval_ms':" + showIntervalMs
                + ",'platforms':[{'platform':'admob','app_id':'ca-app-pub-1~1'},{'platform':'unity','app_id':'1234567'}],"
                + "'placements':[" + String.join(",", placements) + "]}";
        AdHelper.getInstance().init(activity, json.replace('\'', '"'));
        for (String placement : placements) {
            // Takes the first quoted value, which is placement_id because placement() writes it
            // first: "{'placement_id':'reward','ad_type'..." yields reward.
            String id = placement.substring(placement.indexOf(":'") + 2, placement.indexOf("',"));
            AdHelper.getInstance().setListener(id, listener);
        }
    }

    /**
     * flags and more are pasted in raw, so each must start with a comma, as in ",'parallel':true".
     */
    protected static String placement(String id, String adType, String flags, String... units) {
        return "{'placement_id':'" + id + "','ad_type':'" + adType + "'" + flags + ",'ad_units':["
                + String.join(",", units) + "]}";
    }

    protected static String unit(String platform, String id, int priority, String more) {
        return "{'platform':'" + platform + "','ad_unit_id':'" + id + "','priority':" + priority + more + "}";
    }

    protected static void idle() {
        AdEvents.idle();
    }

    protected static void idleFor(long ms) {
        // Unlike idle, this advances the looper clock by ms, so tasks posted with a delay, such as
        // timeouts and group waits, come due.
        shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The unit's real requests so far. */
    protected static int requests(String placementId, String adUnitId) {
        for (AdUnit unit : AdHelper.getInstance().getPlacement(placementId).getAdUnits()) {
            if (unit.getAdUnitId().equals(adUnitId)) {
                return unit.request_statistic;
            }
        }
        throw new AssertionError("no unit " + adUnitId);
    }
}
