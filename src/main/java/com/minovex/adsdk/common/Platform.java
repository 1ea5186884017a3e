package com.minovex.adsdk.common;

/**
 * Ad platforms, named as the ad config names them.
 */
public enum Platform {
    ADMOB("admob"),
    FACEBOOK("facebook"),
    UNITY("unity"),
    APPLOVIN("applovin"),
    TAPJOY("tapjoy");

    public final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for an unknown name.
     */
    public static Platform fromStr(String name) {
        for (Platform platform : values()) {
            if (platform.name.equalsIgnoreCase(name)) {
                return platform;
            }
        }
        return null;
    }
}
