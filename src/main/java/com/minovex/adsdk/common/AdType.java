package com.minovex.adsdk.common;

/**
 * Ad types, named as the ad config names them.
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native"),
    REWARDED("rewarded"),
    SPLASH("splash"),
    OFFERWALL("offerwall");

    public final String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for an unknown name.
     */
    public static AdType fromStr(String name) {
        for (AdType adType : values()) {
            if (adType.name.equalsIgnoreCase(name)) {
                return adType;
            }
        }
        return null;
    }
}
