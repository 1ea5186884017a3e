package com.minovex.adsdk;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * Log of the config requests.
 */
public class ConfigLog {
    private static String TAG = "ADSDK_ConfigLog";

    public static void log(String msg) {
        LogUtil.i(TAG, msg);
    }
}
