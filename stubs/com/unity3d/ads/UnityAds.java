// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds). Once initialized with a game id, a
// placement that the app asks about loads: on the main looper it becomes READY and the listener
// hears onUnityAdsReady, or, when a test's own setLoadState call said so, it ends in that state
// (NO_FILL, DISABLED...) and the listener hears onUnityAdsError. A show of a READY placement
// reports onUnityAdsStart, then onUnityAdsFinish with COMPLETED (or the state a test's own
// setFinishState call gave the placement; a failed one does not start); the placement loads
// again when next asked about. Debug and test modes change nothing here.
package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class UnityAds {
    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum PlacementState {READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL}

    public enum UnityAdsError {NOT_INITIALIZED, INITIALIZE_FAILED, INTERNAL_ERROR}

    private static IUnityAdsListener listener;
    private static final Map<String, PlacementState> states = new HashMap<>();
    private static final Map<String, PlacementState> loadStates = new HashMap<>();
    private static final Map<String, FinishState> finishStates = new HashMap<>();

    public static void setDebugMode(boolean debug) {
    }

    public static boolean isInitialized() {
        return listener != null;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean test) {
        if (!TextUtils.isEmpty(gameId)) {
            listener = unityAdsListener;
        }
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static PlacementState getPlacementState(String placementId) {
        if (!isInitialized()) {
            return PlacementState.NOT_AVAILABLE;
        }
        if (!states.containsKey(placementId)) {
            load(placementId);
        }
        return states.get(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            post(() -> listener.onUnityAdsFinish(placementId, FinishState.ERROR));
            return;
        }
        FinishState finishState = finishStates.getOrDefault(placementId, FinishState.COMPLETED);
        states.put(placementId, PlacementState.WAITING);
        post(() -> {
            if (finishState != FinishState.ERROR) listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, finishState);
            states.remove(placementId); // shown: it loads again when next asked about
        });
    }

    private static void load(String placementId) {
        states.put(placementId, PlacementState.WAITING);
        post(() -> {
            PlacementState state = loadStates.getOrDefault(placementId, PlacementState.READY);
            states.put(placementId, state);
            if (state == PlacementState.READY) {
                listener.onUnityAdsReady(placementId);
            } else {
                listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, placementId + ": " + state);
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** Test hook: later loads of placementId end in state (e.g. NO_FILL) instead of READY. */
    public static void setLoadState(String placementId, PlacementState state) {
        loadStates.put(placementId, state);
    }

    /** Test hook: later shows of placementId finish with state (e.g. SKIPPED, ERROR). */
    public static void setFinishState(String placementId, FinishState state) {
        finishStates.put(placementId, state);
    }

    /** Test hook: the SDK as in a new app process, not initialized and with no placements. */
    public static void reset() {
        listener = null;
        states.clear();
        loadStates.clear();
        finishStates.clear();
    }
}
