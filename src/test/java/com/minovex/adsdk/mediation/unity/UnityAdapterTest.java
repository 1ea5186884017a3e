/*
 * Tests the Unity mediation adapter against UnityAds, whose load and finish outcome each test sets
 * per ad id, and check the event strings that an AdEvents listener records. Before each test,
 * start resets UnityAds and initialises the shared adapter with a map from ad id to ad type. The
 * tests then load, run pending main-looper work with idle(), show, run it again, and compare the
 * recorded events in order. Events are labelled by network name ("unity") when driven through
 * AdHelper and by ad id when the adapter is called directly.
 */
package com.minovex.adsdk.mediation.unity;

import static com.minovex.adsdk.mediation.AdEvents.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovex.adsdk.AdHelper;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.mediation.AdEvents;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UnityAdapter adapter = new UnityAdapter();
    private final AdEvents events = new AdEvents();

    @Before
    public void start() {
        // The per-id states are set through static UnityAds calls, so they are reset here to keep
        // one test's "skip", "err" or "nofill" outcome out of the next.
        UnityAds.reset();
        // The adUnitIdTypes option tells the adapter the type of each id; all ids the tests use as
        // rewarded, including the failing ones, are mapped REWARDED, and only "inter" is
        // INTERSTITIAL.
        Map<String, AdType> types = new HashMap<>();
        for (String id : new String[]{"rew", "skip", "err", "nofill"}) {
            types.put(id, AdType.REWARDED);
        }
        types.put("inter", AdType.INTERSTITIAL);
        // The third argument is the init listener (see the fresh-adapter test); null here since
        // these tests load only after init.
        adapter.init(activity.getApplication(), "1234567", null, Collections.singletonMap("adUnitIdTypes", types));
        adapter.setMainActivity(activity);
    }

    @Test
    public void gameLoadsAndShowsUnityRewardedAndInterstitialThroughAdHelper() {
        // Each case is a placement name and the events expected right after "loaded:unity,"; only
        // the rewarded case expects a reward event between show and close.
        String[][] cases = {{"rewarded", "show:unity,reward:unity,close:unity"}, {"interstitial", "show:unity,close:unity"}};
        AdHelper helper = AdHelper.getInstance();
        helper.init(activity, AdEvents.config("unity", "1234567", "rewarded", "interstitial"));
        for (String[] c : cases) {
            // A fresh listener per placement keeps the rewarded case's events out of the
            // interstitial check.
            AdEvents placement = new AdEvents();
            helper.setListener(c[0], placement);
            helper.load(c[0]);
            idle();
            assertTrue(c[0], helper.isValid(c[0]));
            helper.show(c[0], "main", null);
            idle();
            String seen = String.join(",", placement.events);
            // contains rather than equals, so other events may come before or after the expected
            // run.
            assertTrue(c[0] + ": " + seen, seen.contains("loaded:unity," + c[1]));
        }
    }

    @Test
    public void finishStatesRewardRewardedIdsOnlyThenClose() {
        UnityAds.setFinishState("skip", UnityAds.FinishState.SKIPPED);
        UnityAds.setFinishState("err", UnityAds.FinishState.ERROR);
        for (String id : new String[]{"rew", "skip", "err"}) {
            adapter.loadRewardedVideoAd(id, activity, events);
        }
        adapter.loadInterstitialAd("inter", activity, events);
        idle();
        // Load events are dropped so that only what the shows produce is compared.
        events.events.clear();

        for (String id : new String[]{"rew", "skip", "err"}) {
            adapter.showRewardedVideoAd(id, events);
        }
        adapter.showInterstitialAd("inter", events);
        idle();
        // Expected per id: "rew" gets show, reward, close; SKIPPED "skip" gets show and close but
        // no reward; ERROR "err" gets only an error with the JustError code and no show or close;
        // the interstitial gets show and close.
        assertEquals(Arrays.asList("show:rew", "reward:rew", "close:rew", "show:skip", "close:skip",
                "error:err:" + AdError.JustError.getErrorCode(), "show:inter", "close:inter"), events.events);
    }

    @Test
    public void aLoadFromTheInitListenerStartsUnityWithTheAppId() {
        UnityAdapter fresh = new UnityAdapter();
        // The load is issued from inside the init listener, so it runs only once init has
        // completed; exactly one loaded event must follow.
        fresh.init(activity.getApplication(), "1234567", () -> fresh.loadRewardedVideoAd("rew", activity, events), null);
        idle();
        assertEquals(Collections.singletonList("loaded:rew"), events.events);
    }

    @Test
    public void noFillErrorFailsOnlyThatPendingLoad() {
        UnityAds.setLoadState("nofill", UnityAds.PlacementState.NO_FILL);
        adapter.loadRewardedVideoAd("nofill", activity, events);
        adapter.loadRewardedVideoAd("rew", activity, events);
        idle();
        // The NO_FILL id fails with the NoFill code while the other pending load still succeeds,
        // and the error is reported first.
        assertEquals(Arrays.asList("error:nofill:" + AdError.NoFill.getErrorCode(), "loaded:rew"), events.events);
    }

}
