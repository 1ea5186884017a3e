// Stand-in for the Facebook Audience Network SDK (ad service): process-wide settings.
package com.facebook.ads;

public class AdSettings {
    private static boolean testMode;

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }
}
