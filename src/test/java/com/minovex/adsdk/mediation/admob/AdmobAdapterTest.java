/*
 * Checks the AdMob adapter through AdHelper and on its own. Through AdHelper, each format loads,
 * is valid and shows with its callbacks, and the formats that have a view leave it in their
 * container. Called directly, MobileAds error codes map to AdError values and a show of an
 * unloaded id fails. Showing a sixth native ad destroys the oldest one kept. The direct tests call
 * start() first.
 */
package com.minovex.adsdk.mediation.admob;

import static com.minovex.adsdk.mediation.AdEvents.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.minovex.adsdk.AdHelper;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.mediation.AdEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdmobAdapter adapter = new AdmobAdapter();
    private final AdEvents events = new AdEvents();

    /**
     * Inits the adapter, hands it the activity, and runs the posted init work before the test
     * loads.
     */
    private void start() {
        adapter.init(activity.getApplication(), "ca-app-pub-0~0", null, null);
        adapter.setMainActivity(activity);
        idle();
    }

    @Test
    public void gameLoadsAndShowsEachAdmobFormatThroughAdHelper() {
        // Each format paired with the callbacks expected right after its load; banner and native
        // report only a show.
        String[][] cases = {{"interstitial", "show:admob,close:admob"}, {"rewarded", "show:admob,reward:admob,close:admob"},
                {"banner", "show:admob"}, {"native", "show:admob"}, {"splash", "show:admob,close:admob"}};
        AdHelper helper = AdHelper.getInstance();
        // One placement per format, named by the format, each holding the unit admob/<format>.
        helper.init(activity, AdEvents.config("admob", "ca-app-pub-0~0",
                "interstitial", "rewarded", "banner", "native", "splash"));
        idle();
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        for (String[] c : cases) {
            AdEvents placement = new AdEvents();
            helper.setListener(c[0], placement);
            helper.load(c[0]);
            idle();
            assertTrue(c[0], helper.isValid(c[0]));
            FrameLayout container = new FrameLayout(activity);
            screen.addView(container);
            helper.show(c[0], "main", container);
            idle();
            String seen = String.join(",", placement.events);
            assertTrue(c[0] + ": " + seen, seen.contains("loaded:admob," + c[1]));
            // Interstitial and rewarded add nothing to their container; every other format adds
            // one view.
            assertEquals(c[0].equals("interstitial") || c[0].equals("rewarded") ? 0 : 1, container.getChildCount());
        }
        // The fourth container, index 3 in screen, holds the native ad, whose title shows the unit
        // id admob/native.
        TextView title = screen.getChildAt(3).findViewById(R.id.adTitleTv);
        assertEquals("Native ad admob/native", title.getText().toString());
    }

    @Test
    public void loadErrorCodesMapToAdErrorsAndUnloadedIdsDoNotShow() {
        start();
        // Codes 3, 2 and 0 are expected back as NoFill, NetwrokError and AdLoadFail.
        MobileAds.setLoadError("nofill", 3);
        MobileAds.setLoadError("network", 2);
        MobileAds.setLoadError("internal", 0);
        MobileAds.setLoadError("splash", 3);
        for (String id : new String[]{"nofill", "network", "internal"}) {
            adapter.loadInterstitialAd(id, activity, events);
        }
        adapter.loadSplashAd("splash", activity, null, events);
        idle();
        // nofill never loaded, so its show answers InvalidAd, recorded after the four load errors.
        adapter.showInterstitialAd("nofill", events);
        assertEquals(Arrays.asList("error:nofill:" + AdError.NoFill.getErrorCode(),
                "error:network:" + AdError.NetwrokError.getErrorCode(),
                "error:internal:" + AdError.AdLoadFail.getErrorCode(),
                "error:splash:" + AdError.NoFill.getErrorCode(),
                "error:nofill:" + AdError.InvalidAd.getErrorCode()), events.events);
    }

    @Test
    public void sixthShownNativeAdDestroysTheOldestKeptOne() {
        start();
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        FrameLayout[] containers = new FrameLayout[6];
        AdEvents lastLoad = new AdEvents();
        for (int i = 0; i < containers.length; i++) {
            // All six loads use one id; the sixth reports to lastLoad, which checks that a load
            // answers only its own listener.
            adapter.loadNativeAd("native", activity, i == 5 ? lastLoad : events);
            idle();
            containers[i] = new FrameLayout(activity);
            screen.addView(containers[i]);
            adapter.showNativeAd("native", containers[i], R.layout.admob_native_ad, events);
            idle();
        }
        assertTrue(events.events.contains("show:native"));
        assertEquals(Arrays.asList("loaded:native"), lastLoad.events); // each load answers its own listener
        events.events.clear();

        // The sixth show destroyed the ad in containers[0], so its click reports nothing, while
        // the two newest still report clicks.
        containers[0].findViewById(R.id.adBtn).performClick(); // the oldest: destroyed, reports nothing
        assertEquals(Arrays.asList(), events.events);
        containers[4].findViewById(R.id.adBtn).performClick();
        containers[5].findViewById(R.id.adBtn).performClick();
        assertEquals(Arrays.asList("click:native", "click:native"), events.events);
    }
}
