/*
 * A fixed set of load and show errors, each a shared constant with a numeric code and a short
 * message. Callers test errors by identity, as PlacementGroupManager does with AdIsLoading. A copy
 * made by extra keeps the code but no longer matches its constant. Messages are cut to 100
 * characters for Firebase event values.
 */
package com.minovex.adsdk.common.util;

/**
 * Errors of loads and shows. The constants are compared by identity; extra gives a copy that
 * carries more detail in its message.
 */
public class AdError {
    public static final AdError NoFill = new AdError(1, "no fill");
    public static final AdError NetwrokError = new AdError(2, "network error");
    public static final AdError Timeout = new AdError(3, "timeout");
    public static final AdError AdIsLoading = new AdError(4, "ad is loading");
    public static final AdError AdLoadFail = new AdError(5, "ad load fail");
    public static final AdError AdShowFail = new AdError(6, "ad show fail");
    public static final AdError AdTypeNotSupport = new AdError(7, "ad type not support");
    public static final AdError AdTypeMismatch = new AdError(8, "ad type mismatch");
    public static final AdError InvalidAd = new AdError(9, "invalid ad");
    public static final AdError AdNotAvailable = new AdError(10, "ad not available");
    public static final AdError WeakRefActivityNull = new AdError(11, "activity null");
    public static final AdError EmptyAdunits = new AdError(12, "empty adunits");
    public static final AdError EmptyAdgoups = new AdError(13, "empty adgroups");
    public static final AdError AdgroupAllFail = new AdError(14, "adgroup all fail");
    public static final AdError NoValidAdunit = new AdError(15, "no valid adunit");
    public static final AdError AdLoadFail_FB_TOO_FREQUENCY = new AdError(16, "facebook load too frequently");
    public static final AdError JustError = new AdError(17, "error");
    public static final AdError Wtf = new AdError(18, "wtf");

    /**
     * Firebase takes event parameter values of up to 100 characters.
     */
    private static final int FIREBASE_VALUE_MAX = 100;

    private final int errorCode;
    private final String errorMessage;

    /**
     * Private, so only the constants and extra create instances.
     */
    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Keeps the code and appends the detail: AdLoadFail.extra("Facebook: errorCode=1234") gives
     * code 5 with the message "ad load fail: Facebook: errorCode=1234".
     */
    public AdError extra(String extra) {
        return new AdError(errorCode, errorMessage + ": " + extra);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * A 130-character message comes back as its first 100 characters; shorter messages are
     * returned whole.
     */
    public String getErrorMessageForFirebase() {
        return errorMessage.length() > FIREBASE_VALUE_MAX ? errorMessage.substring(0, FIREBASE_VALUE_MAX) : errorMessage;
    }

    @Override
    public String toString() {
        // NoFill prints as AdError{1, no fill}.
        return "AdError{" + errorCode + ", " + errorMessage + "}";
    }
}
