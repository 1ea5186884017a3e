package com.minovex.adsdk;

/**
 * Log tag of the shows counted for the users' lifetime value.
 */
public class LTVManager {
    public static final String TAG = "ADSDK_LTVManager";
}
