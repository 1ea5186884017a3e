/*
 * Runs Facebook units through AdHelper the way the game does, recording every IADListener call in
 * calls. A bidding unit carries a bidders object: need_bidder entries name the platforms in the
 * auction, and no_bidder entries give waterfall prices in dollars. Bids are set in cents with
 * FacebookBidder and AppLovinBidder, so 250.0 is 2.5 dollars against an ecpm of 1.0. Tests check
 * which unit shows, the auction winner and the saved price, and plain Facebook ads with no
 * bidders.
 */
package com.minovex.adsdk.mediation.facebook;

import static com.minovex.adsdk.mediation.AdEvents.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.dalriren.unity.delegate.unity.DelegateActivity;
import com.facebook.ads.AdView;
import com.facebook.biddingkit.applovin.AppLovinBidder;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.minovex.adsdk.AdHelper;
import com.minovex.adsdk.common.IADListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Facebook units as the game drives them through AdHelper: bidding auctions against the config
 * waterfall, and plain Facebook ads.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        // the bid-token task runs at once; its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A null price makes the bidder place no bid; each test starts from there.
        FacebookBidder.setPriceCents(null);
        AppLovinBidder.setPriceCents(null);
        activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Passes the config to AdHelper and idles so the init work posted to the main looper runs
     * before any load.
     */
    private void init(String... placements) {
        AdHelper.getInstance().init(activity, "{'config_name':'t','config_version':1,'platforms':["
                + "{'platform':'admob','app_id':'a'},{'platform':'facebook','app_id':'fb-app'}],"
                + "'placements':[" + String.join(",", placements) + "]}");
        idle();
    }

    private static String placement(String id, String adType, String... units) {
        return "{'placement_id':'" + id + "','ad_type':'" + adType + "','ad_units':[" + String.join(",", units) + "]}";
    }

    /**
     * ecpm is always written; bidders is pasted in raw and left out when null.
     */
    private static String unit(String platform, String id, int priority, double ecpm, String bidders) {
        return "{'platform':'" + platform + "','ad_unit_id':'" + id + "','priority':" + priority
                + ",'ecpm':" + ecpm + (bidders == null ? "" : ",'bidders':" + bidders) + "}";
    }

    private void load(String placementId) {
        // A fresh proxy is made per load but writes to the same calls list, so calls gathers loads
        // and shows until cleared; each entry is the method name and its first argument, the
        // platform.
        IADListener listener = (IADListener) Proxy.newProxyInstance(IADListener.class.getClassLoader(),
                new Class<?>[]{IADListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + ":" + args[0]);
                    return null;
                });
        AdHelper.getInstance().setListener(placementId, listener);
        AdHelper.getInstance().load(placementId);
        idle();
    }

    private void show(String placementId) {
        // Shows into the one container set as the activity's content, so a banner ends up as its
        // first child.
        AdHelper.getInstance().show(placementId, "main", container);
        idle();
    }

    @Test
    public void bidderThatBeatsTheWaterfallIsLoadedAndShownAtItsPrice() throws Exception {
        // Facebook and AppLovin bid against the AdMob entry at 1.0 dollars.
        String bidders = "{'need_bidder':[{'platfrom':'facebook','adunitid':'fb-inter','appid':'fb-app','bidders':'[facebook, applovin]'},"
                + "{'platfrom':'applovin','adunitid':'al-inter','bidders':'[facebook, applovin]'}],"
                + "'no_bidder':[{'platfrom':'admob','adunitid':'admob-inter','ecpm':1.0}]}";
        String bannerBidders = "{'need_bidder':[{'platfrom':'facebook','adunitid':'fb-banner','appid':'fb-app','placementid':'fb-app_banner'}],"
                + "'no_bidder':[{'platfrom':'admob','adunitid':'admob-banner','ecpm':1.0}]}";
        // In both placements the bidding Facebook unit sits at priority 1, below AdMob at priority
        // 10.
        init(placement("inter", "interstitial", unit("admob", "admob-inter", 10, 1.0, null),
                unit("facebook", "fb-inter", 1, 0, bidders)),
                placement("banner", "banner", unit("admob", "admob-banner", 10, 1.0, null),
                        unit("facebook", "fb-banner", 1, 0, bannerBidders)));
        // 250 cents beats the AppLovin bid of 200 cents and the AdMob entry of 1.0 dollars, which
        // is 100 cents.
        FacebookBidder.setPriceCents(250.0);
        AppLovinBidder.setPriceCents(200.0);

        load("inter");
        show("inter");

        // the win price (2.5 > 1.0) puts the lower-priority bidding unit first
        assertTrue(calls.toString(), calls.contains("onADShow:facebook"));
        assertTrue(calls.toString(), calls.contains("onADClose:facebook"));
        assertFalse(calls.contains("onADShow:admob"));
        assertEquals("FACEBOOK_BIDDER", Auction.getDisplayWinner().getEntryName());
        assertEquals(250.0, Auction.getDisplayWinner().getCPMCents(), 0);
        // biddershow gave the shown unit its price, kept with the statistics
        boolean priced = false;
        // Each saved statistic is a JSON string; the shown unit's record names the winning bidder
        // and its price in dollars, 250 cents read as 2.5.
        for (Object saved : activity.getSharedPreferences("adsdk_statistic", Activity.MODE_PRIVATE).getAll().values()) {
            JSONObject statistic = new JSONObject((String) saved);
            priced |= "facebook".equals(statistic.optString("win_bidder")) && statistic.optDouble("true_show_price") == 2.5;
        }
        assertTrue(priced);

        // a won banner bids and loads at the Facebook placement that the config names
        load("banner");
        show("banner");
        // The AdView takes the placementid from the need_bidder entry, fb-app_banner, not the unit
        // id fb-banner.
        assertEquals("fb-app_banner", ((AdView) container.getChildAt(0)).getPlacementId());
    }

    @Test
    public void anAuctionNoBidderWinsFailsTheFacebookUnitSoTheNextUnitShows() {
        // banner: config ecpm 1.5 dollars is 150 cents, above the Facebook bid of 100 cents
        String bidders = "{'need_bidder':[{'platfrom':'facebook','adunitid':'fb-banner','appid':'fb-app'}],"
                + "'no_bidder':[{'platfrom':'admob','adunitid':'admob-banner','ecpm':1.5}]}";
        // interstitial: the config entry outbids the bidder
        String interBidders = "{'need_bidder':[{'platfrom':'facebook','adunitid':'fb-inter','appid':'fb-app','bidders':'[facebook]'}],"
                + "'no_bidder':[{'platfrom':'admob','adunitid':'admob-inter','ecpm':3.0}]}";
        // banner with no config entry, where no bidder bids either
        String noEntries = "{'need_bidder':[{'platfrom':'facebook','adunitid':'fb-empty','appid':'fb-app'}]}";
        // Each placement puts the bidding Facebook unit at priority 10, above an AdMob unit at
        // priority 1.
        init(placement("banner", "banner", unit("facebook", "fb-banner", 10, 0, bidders),
                unit("admob", "admob-banner", 1, 0.5, null)),
                placement("inter", "interstitial", unit("facebook", "fb-inter", 10, 0, interBidders),
                        unit("admob", "admob-inter", 1, 0.5, null)),
                placement("empty", "banner", unit("facebook", "fb-empty", 10, 0, noEntries),
                        unit("admob", "admob-empty", 1, 0.5, null)));
        // 100 cents is also below the 3.0 dollars of the interstitial entry.
        FacebookBidder.setPriceCents(100.0);

        for (String placementId : new String[]{"banner", "inter", "empty"}) {
            if (placementId.equals("empty")) {
                // The empty placement also gets no Facebook bid, so nobody bids at all.
                FacebookBidder.setPriceCents(null);
            }
            calls.clear();
            load(placementId);
            show(placementId);
            // Without a Facebook win, the Facebook unit reports onError and the load falls through
            // to the AdMob unit, which is the one that shows.
            assertTrue(placementId + calls, calls.contains("onError:facebook"));
            assertTrue(placementId + calls, calls.contains("onADShow:admob"));
            assertFalse(placementId + calls, calls.contains("onADShow:facebook"));
        }
    }

    @Test
    public void plainFacebookBannerAndInterstitialLoadAndShow() {
        init(placement("banner", "banner", unit("facebook", "fb-plain-banner", 1, 0, null)),
                placement("inter", "interstitial", unit("facebook", "fb-plain-inter", 1, 0, null)));

        load("banner");
        // A unit with no bidders loads without an auction: a group load, then a load.
        assertEquals(List.of("onADGroupLoaded:facebook", "onADLoaded:facebook"), calls);
        show("banner");
        assertTrue(container.getChildAt(0) instanceof AdView);
        // The show follows the two load calls, at index 2.
        assertEquals("onADShow:facebook", calls.get(2));

        calls.clear();
        load("inter");
        assertTrue(AdHelper.getInstance().isValid("inter"));
        show("inter");
        // the close loads the placement again
        assertEquals(List.of("onADGroupLoaded:facebook", "onADLoaded:facebook", "onADShow:facebook",
                "onADClose:facebook", "onADGroupLoaded:facebook", "onADLoaded:facebook"), calls);
    }
}
