package com.minovex.push;

import android.util.Log;

/**
 * SDK log: printed only when the SDK was initialised with debug on.
 */
public class PushLog {
    private static final String TAG = "MinovexPush";

    public static void log(String message) {
        if (PushSdk.isDebug()) {
            Log.i(TAG, message);
        }
    }
}
