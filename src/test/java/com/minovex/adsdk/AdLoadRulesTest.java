/*
 * Pins the retry, hold-back, timeout, busy-load and show-interval rules of AdHelper by counting
 * each unit's real requests with requests() and reading the callback order in heard. Time-based
 * rules are stepped with idleFor. To pass a wait without waiting, a unit's last fail time or the
 * placement's last show time is shifted back.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules that loading and showing a placement rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadRulesTest extends AdTestSupport {
    private final AdHelper helper = AdHelper.getInstance();

    @Test
    public void aFailedUnitIsRetriedOnceThenTheNextLoads() {
        // Code 3 answers with a no fill, code 0 with another load error.
        MobileAds.setLoadError("retry/nofill", 3);
        MobileAds.setLoadError("retry/fail", 0);
        // a no fill is retried only when the unit asks for it; any other error always once
        init(0, placement("reward", "rewarded", "",
                unit("admob", "retry/nofill", 10, ",'retry_when_no_fill':true"),
                unit("admob", "retry/fail", 8, ""), unit("unity", "retry_u", 5, "")));

        helper.load("reward");
        idle();

        // Each AdMob unit is requested twice, one request plus one retry; for the no fill unit the
        // retry comes from retry_when_no_fill. Then the Unity unit loads.
        assertEquals(2, requests("reward", "retry/nofill"));
        assertEquals(2, requests("reward", "retry/fail"));
        assertEquals(Arrays.asList("groupLoaded:unity", "loaded:unity"), heard);
    }

    @Test
    public void aUnitAtItsFailCountIsHeldBackUntilItsWaitIsOver() {
        MobileAds.setLoadError("held/a", 3);
        init(0, placement("reward", "rewarded", "",
                unit("admob", "held/a", 10, ",'fail_count':2,'fail_wait_period':600,'retry_when_no_fill':true"),
                unit("unity", "held_u", 5, "")));
        helper.load("reward");
        idle();
        // One request plus its retry reaches the fail_count of 2.
        assertEquals(2, requests("reward", "held/a"));

        MobileAds.setLoadError("held/a", null);
        helper.load("reward");
        idle();
        // The error is gone, yet the unit is not requested, because it is held back for
        // fail_wait_period, here 600 seconds.
        assertEquals(2, requests("reward", "held/a"));

        AdUnit held = helper.getPlacement("reward").getAdUnits().get(0);
        // Moving the last fail time back 601 seconds ends the 600 second wait.
        held.setLastFailTime(held.getLastFailTime() - 601 * 1000);
        helper.load("reward");
        idle();
        assertEquals(3, requests("reward", "held/a"));
        helper.isValid("reward");
        // The AdMob unit loads again and, at priority 10, is the unit that isValid reports ready.
        assertEquals("admob", events.get("adsdk_is_ready").getString("platform"));
    }

    @Test
    public void aUnitThatNeverAnswersTimesOutIsRetriedOnceThenTheNextLoads() {
        UnityAds.setLoadState("slow_u", UnityAds.PlacementState.WAITING);
        init(0, placement("reward", "rewarded", "",
                unit("unity", "slow_u", 10, ",'fail_count':1,'fail_wait_period':600"),
                unit("admob", "slow/a", 5, "")));
        helper.load("reward");
        idle();
        // The first request times out after 60 seconds and is retried, with no callback yet.
        idleFor(60_001);
        assertEquals(Collections.emptyList(), heard);
        assertEquals(2, requests("reward", "slow_u"));

        // The retry times out too, and the load moves to the AdMob unit.
        idleFor(60_001);
        assertEquals(Arrays.asList("groupLoaded:admob", "loaded:admob"), heard);
        // a timeout does not count toward the fail count
        assertEquals(0, helper.getPlacement("reward").getAdUnits().get(0).getHaveFailCount());
    }

    @Test
    public void aUnitThatFailsBelowAValidOneReportsTheValidOne() {
        MobileAds.setLoadError("shared/a", 3);
        UnityAds.setLoadState("late_u", UnityAds.PlacementState.WAITING);
        // Both placements hold a unit with the id shared/a.
        init(0, placement("reward", "rewarded", "", unit("admob", "shared/a", 10, ""), unit("unity", "late_u", 5, "")),
                placement("other", "rewarded", "", unit("admob", "shared/a", 10, "")));
        helper.load("reward");
        idle();
        // another placement fills the shared unit while the lower one is still waiting
        MobileAds.setLoadError("shared/a", null);
        helper.load("other");
        idle();
        heard.clear();

        idleFor(60_001);
        idleFor(60_001);
        // Once the waiting Unity unit gives up, the reward placement reports the AdMob unit that
        // the other placement filled.
        assertEquals("groupLoaded:admob", heard.get(0));
    }

    @Test
    public void aLoadWhileTheGroupRequestsAnswersAdIsLoading() {
        init(0, placement("inter", "interstitial", "", unit("admob", "busy/a", 10, "")));
        helper.load("inter");
        helper.load("inter");
        idle();

        // The second load, made while the first is in flight, sends no request and answers onError
        // at once with code 4, ahead of the first load's callbacks.
        assertEquals(1, requests("inter", "busy/a"));
        assertEquals(Arrays.asList("error:admob:4", "groupLoaded:admob", "loaded:admob"), heard);
    }

    @Test
    public void aShowWithinTheShowIntervalIsDropped() {
        init(1000, placement("inter", "interstitial", "", unit("admob", "interval/a", 10, "")));
        helper.load("inter");
        idle();
        helper.show("inter", "menu", null);
        idle();
        heard.clear();

        helper.show("inter", "menu", null);
        idle();
        // A show within 1000 ms of the last one is dropped without any callback.
        assertEquals(Collections.emptyList(), heard);

        // Moving the last show time back 1001 ms puts it outside the interval.
        helper.getPlacement("inter").beforeShowTimeMills -= 1001;
        helper.show("inter", "menu", null);
        idle();
        assertEquals("show:admob", heard.get(0));
    }
}
