package com.minovex.adsdk.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Records an adapter's load and show callbacks, or a placement's (named by platform), as
 * "event:id", errors with their code.
 */
public class AdEvents extends Adapter.IAdShowListener implements Adapter.IAdLoadListener, IADListener {
    public final List<String> events = new ArrayList<>();

    /** A config with one placement per ad type, each with the one unit platform/type. */
    public static String config(String platform, String appId, String... adTypes) {
        StringBuilder placements = new StringBuilder();
        for (String type : adTypes) {
            placements.append(placements.length() == 0 ? "" : ",").append("{\"placement_id\":\"").append(type)
                    .append("\",\"ad_type\":\"").append(type).append("\",\"ad_units\":[{\"platform\":\"")
                    .append(platform).append("\",\"ad_unit_id\":\"").append(platform).append('/').append(type)
                    .append("\",\"priority\":1}]}");
        }
        return "{\"config_name\":\"test\",\"config_version\":1,\"show_interval_ms\":0,\"platforms\":[{\"platform\":\""
                + platform + "\",\"app_id\":\"" + appId + "\"}],\"placements\":[" + placements + "]}";
    }

    /** Runs what the SDKs and the stand-ins posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override public void onSuccess(String id) { events.add("loaded:" + id); }
    @Override public void onADLoaded(String id) { events.add("loaded:" + id); }
    @Override public void onADGroupLoaded(String id) { events.add("groupLoaded:" + id); }
    @Override public void onError(String id, AdError e) { events.add("error:" + id + ":" + e.getErrorCode()); }
    @Override public void onADShow(String id) { events.add("show:" + id); }
    @Override public void onADClick(String id) { events.add("click:" + id); }
    @Override public void onADClose(String id) { events.add("close:" + id); }
    @Override public void onRewardedVideoCompleted(String id) { events.add("reward:" + id); }
    @Override public void onADTimeOut(String id) { events.add("timeout:" + id); }
}
