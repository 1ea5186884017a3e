package com.minovex.adsdk.mediation;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** Records an adapter's load and show callbacks as "event:adUnitId", errors with their code. */
public class AdEvents extends Adapter.IAdShowListener implements Adapter.IAdLoadListener {
    public final List<String> events = new ArrayList<>();

    @Override public void onSuccess(String id) { events.add("loaded:" + id); }
    @Override public void onError(String id, AdError e) { events.add("error:" + id + ":" + e.getErrorCode()); }
    @Override public void onADShow(String id) { events.add("show:" + id); }
    @Override public void onADClick(String id) { events.add("click:" + id); }
    @Override public void onADClose(String id) { events.add("close:" + id); }
    @Override public void onRewardedVideoCompleted(String id) { events.add("reward:" + id); }
}
