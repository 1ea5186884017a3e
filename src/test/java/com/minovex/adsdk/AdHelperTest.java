/*
 * Drives the AdHelper singleton as a game does: init from a JSON config, then load, isValid and
 * show. Each test first sets how MobileAds and UnityAds answer for given unit ids, then calls
 * init. It then runs the main looper with idle or idleFor so the asynchronous callbacks land.
 * Results are read from heard, from the statistic fields of the placement's AdUnit list, and from
 * the last bundle sent under each event name.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * AdHelper as the game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest extends AdTestSupport {
    private final AdHelper helper = AdHelper.getInstance();

    @Test
    public void initCreatesTheAdaptersUnitsAndPlacements() {
        // A plain placement builds one ad group for its single unit, 'parallel' gives each of its
        // two units a group, and 'custom_group' gives one group per custom_group_name, here g1 and
        // g2.
        init(0, placement("banner_main", "banner", "", unit("admob", "j12/b", 1, "")),
                placement("reward_par", "rewarded", ",'parallel':true",
                        unit("admob", "j12/r", 10, ""), unit("unity", "j12_r", 5, "")),
                placement("inter_custom", "interstitial", ",'custom_group':true",
                        unit("admob", "j12/i", 10, ",'custom_group_name':'g1','group_priority':2"),
                        unit("unity", "j12_i", 5, ",'custom_group_name':'g2','group_priority':1")));
        assertEquals(1, helper.getPlacement("banner_main").adGroups.size());
        assertEquals(2, helper.getPlacement("reward_par").adGroups.size());
        assertEquals(2, helper.getPlacement("inter_custom").adGroups.size());
    }

    @Test
    public void loadFallsToTheNextUnitAfterANoFillAndCounts() {
        // Code 3 is the load error that the adapter test expects back as AdError.NoFill.
        MobileAds.setLoadError("j13/a", 3);
        init(0, placement("reward_main", "rewarded", "",
                unit("admob", "j13/a", 10, ""), unit("unity", "j13_u", 5, "")));

        helper.load("reward_main");
        idle();

        // The priority 10 AdMob unit fails, so the load falls to the priority 5 Unity unit; the
        // failed unit sends no error callback to the listener.
        assertEquals(Arrays.asList("groupLoaded:unity", "loaded:unity"), heard);
        AdUnit admob = helper.getPlacement("reward_main").getAdUnits().get(0);
        AdUnit unity = helper.getPlacement("reward_main").getAdUnits().get(1);
        assertEquals(1, admob.request_statistic);
        assertEquals(1, admob.no_fill_statistic);
        assertEquals(1, unity.fill_statistic);
        assertEquals(1, unity.load_success_counts_statistic);
    }

    @Test
    public void customGroupsLoadByGroupPriorityWithTheGroupWait() {
        MobileAds.setLoadError("j14/high", 3);
        // A WAITING Unity unit never answers its load.
        UnityAds.setLoadState("j14_mid", UnityAds.PlacementState.WAITING);
        // unit priorities run against the group priorities: the group priority decides
        init(0, placement("reward", "rewarded", ",'custom_group':true,'group_wait_seconds':5",
                unit("admob", "j14/low", 40, ",'custom_group_name':'low','group_priority':1"),
                unit("admob", "j14/last", 50, ",'custom_group_name':'last','group_priority':0"),
                unit("unity", "j14_mid", 30, ",'custom_group_name':'mid','group_priority':2"),
                unit("admob", "j14/high", 10, ",'custom_group_name':'high','group_priority':3")));

        helper.load("reward");
        idle();
        // The priority 3 group fails at once and the load moves to the priority 2 group, whose
        // Unity unit keeps waiting; the priority 1 group is not asked yet.
        assertEquals(1, requests("reward", "j14/high"));
        assertEquals(1, requests("reward", "j14_mid"));
        assertEquals(0, requests("reward", "j14/low"));

        // Once the 5 second group_wait_seconds run out, the priority 1 group is requested and
        // fills.
        idleFor(5000);
        assertEquals(1, requests("reward", "j14/low"));
        assertTrue(heard.toString(), heard.contains("loaded:admob"));
        idleFor(10000);
        // Ten more seconds pass and the priority 0 group is still never requested once the
        // priority 1 group has loaded.
        assertEquals(0, requests("reward", "j14/last"));
    }

    @Test
    public void isValidSendsTheReadyEvent() {
        MobileAds.setLoadError("j15/a", 3);
        init(0, placement("inter", "interstitial", "",
                unit("admob", "j15/a", 10, ""), unit("unity", "j15_u", 5, "")));
        // isValid sends adsdk_is_ready even when it returns false.
        assertFalse(helper.isValid("inter"));
        assertEquals("not_ready", events.get("adsdk_is_ready").getString("ready_status"));

        helper.load("inter");
        idle();

        // The ready event names the valid unit and records each unit's result under a
        // platform_adUnitId key. It also carries the config's name and version as strings, so
        // config_version 3 arrives as "3".
        assertTrue(helper.isValid("inter"));
        Bundle ready = events.get("adsdk_is_ready");
        assertEquals("ready", ready.getString("ready_status"));
        assertEquals("unity", ready.getString("platform"));
        assertEquals("j15_u", ready.getString("ad_id"));
        assertEquals("no_fill", ready.getString("admob_j15/a"));
        assertEquals("fill", ready.getString("unity_j15_u"));
        assertEquals("test", ready.getString("configName"));
        assertEquals("3", ready.getString("config_version"));
    }

    @Test
    public void showPlaysTheBestUnitReloadsOnCloseAndReportsNothingValid() {
        init(0, placement("reward", "rewarded", "",
                unit("admob", "j16/a", 10, ""), unit("unity", "j16_u", 5, "")));
        helper.load("reward");
        idle();
        heard.clear();

        helper.show("reward", "level_end", null);
        idle();
        // The close of the shown ad starts a new load of the placement, which is why the AdMob
        // unit ends with two requests.
        assertEquals(Arrays.asList("show:admob", "reward:admob", "close:admob", "groupLoaded:admob", "loaded:admob"), heard);
        assertEquals(2, requests("reward", "j16/a"));
        // adsdk_rc_called carries the position passed to show; adsdk_rc_received names the shown
        // unit.
        assertEquals("level_end", events.get("adsdk_rc_called").getString("position"));
        assertEquals("j16/a", events.get("adsdk_rc_received").getString("ad_id"));

        // Both units now fail, so this show plays the ad that the last close loaded, and the
        // reload after its close finds nothing.
        MobileAds.setLoadError("j16/a", 3);
        UnityAds.setLoadState("j16_u", UnityAds.PlacementState.NO_FILL);
        helper.show("reward", "level_end", null);
        idle();
        heard.clear();
        helper.show("reward", "level_end", null);
        // With nothing valid the listener hears onError with an empty id, so nothing stands
        // between the colons, and adsdk_no_show names the placement.
        assertEquals("error::15", heard.get(0));
        assertEquals("reward", events.get("adsdk_no_show").getString("placement"));
    }
}
