package com.minovex.adsdk.common;

/**
 * The ad SDK's version and build mode. A release build that runs online asks the networks for
 * real ads; otherwise the adapters ask for test ads.
 */
public class BaseMinovexAd {
    private static final String VERSION = "1.0.0";
    private static boolean online = true;
    private static boolean release = true;

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isOnline() {
        return online;
    }

    public static boolean isRelease() {
        return release;
    }
}
