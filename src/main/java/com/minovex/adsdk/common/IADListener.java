package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/**
 * The game's listener on a placement; each callback names the platform of the unit.
 */
public interface IADListener {
    void onADLoaded(String platform);

    void onADGroupLoaded(String platform);

    void onError(String platform, AdError adError);

    void onADShow(String platform);

    void onADClick(String platform);

    void onADClose(String platform);

    void onRewardedVideoCompleted(String platform);

    void onADTimeOut(String platform);
}
