/*
 * Runs a placement's custom groups as a chain on the main thread. setAdGroups must come before
 * loadGroupByPriority, which copies that list, sorts it, resets the index and fill flag, and
 * starts the first group. The wait timer and each group's load callbacks share current and filled,
 * and either one can move the chain on. Load results of every group reach the placement's load
 * listener, even from a group that has already been passed over.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IBidderLoadListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a placement's custom groups one after another, the highest group priority first. The next
 * group starts when the current one fails or its wait (mGroupWaitSeconds, none when 0) runs out;
 * none starts after a group fills.
 */
class PlacementGroupManager {
    private static String TAG = "ADSDK_PlacementGroupManager";
    /**
     * Bound to the main looper, so the wait timer fires on the main thread.
     */
    private static Handler handlerMT = new Handler(Looper.getMainLooper());

    private int mGroupWaitSeconds;
    private List<AdGroup> adGroups;
    private Adapter.IAdLoadListener mIloadListener;
    private StatisticManager.IStatisticLoadListener mStatisticLoadListener;

    private List<AdGroup> orderedGroups = new ArrayList<>();
    private int current = -1;
    private boolean filled;

    /**
     * A single Runnable, so removeCallbacks can cancel the pending wait of whichever group is
     * current.
     */
    private final Runnable groupWaitOut = () -> {
        LogUtil.i(TAG, "group wait out, index = " + current);
        loadNextGroup();
    };

    void loadGroupByPriority() {
        orderedGroups = new ArrayList<>(adGroups);
        // Highest priority first: priorities 1, 5, 3 load as 5, 3, 1. List.sort is stable, so
        // groups with equal priorities keep their list order.
        orderedGroups.sort((g1, g2) -> g2.getmGroupPriority() - g1.getmGroupPriority());
        current = -1;
        filled = false;
        loadNextGroup();
    }

    private void loadNextGroup() {
        // Cancels the earlier group's wait, so no two timers run at once.
        handlerMT.removeCallbacks(groupWaitOut);
        Activity activity = AdHelper.getInstance().getActivity();
        // Short-circuit order: once filled, current is not advanced. With a null activity, current
        // has already advanced and the chain stops.
        if (filled || ++current >= orderedGroups.size() || activity == null) {
            return;
        }
        AdGroup adGroup = orderedGroups.get(current);
        LogUtil.i(TAG, "loadNextGroup() " + adGroup.getmGroupName() + " priority = " + adGroup.getmGroupPriority());
        if (mIloadListener instanceof IBidderLoadListener) {
            adGroup.setmIbidderLoadListener((IBidderLoadListener) mIloadListener);
        }
        // A wait of 5 posts the timeout at 5000 ms. A wait of 0 or less posts none, so the chain
        // then moves only on errors.
        if (mGroupWaitSeconds > 0) {
            handlerMT.postDelayed(groupWaitOut, mGroupWaitSeconds * 1000L);
        }
        // A group passed over by its timer no longer matches current, so its callbacks cannot
        // restart the chain.
        final int index = current;
        adGroup.load(activity, new Adapter.IAdLoadListener() {
            @Override
            public void onSuccess(String adUnitId) {
                // A success from any group, even one passed over, stops further groups from
                // starting.
                filled = true;
                handlerMT.removeCallbacks(groupWaitOut);
                if (mIloadListener != null) {
                    mIloadListener.onSuccess(adUnitId);
                }
            }

            @Override
            public void onError(String adUnitId, AdError adError) {
                if (mIloadListener != null) {
                    mIloadListener.onError(adUnitId, adError);
                }
                // a group that already ran out of its wait has been passed over
                if (index == current && adError != AdError.AdIsLoading) {
                    // AdIsLoading is not a failure, so the chain waits on the group's result or on
                    // its timer.
                    loadNextGroup();
                }
            }
        }, mStatisticLoadListener);
    }

    public void setmGroupWaitSeconds(int mGroupWaitSeconds) {
        this.mGroupWaitSeconds = mGroupWaitSeconds;
    }

    public void setAdGroups(List<AdGroup> adGroups) {
        this.adGroups = adGroups;
    }

    public void setmIloadListener(Adapter.IAdLoadListener mIloadListener) {
        this.mIloadListener = mIloadListener;
    }

    public void setmStatisticLoadListener(StatisticManager.IStatisticLoadListener mStatisticLoadListener) {
        this.mStatisticLoadListener = mStatisticLoadListener;
    }
}
