/*
 * Holds the fields of a push token registration. Country, language, time zone id and app version
 * are captured once in the constructor, and the SDK version and platform are fixed. Token, luid
 * and credentials are set later by PushSdk and DataManager. toString also serves as the input to
 * the md5 sign that DataManager compares, so any field it prints decides whether stored data
 * counts as registered.
 */
package com.minovex.push.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minovex.push.PushSdk;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the token registration sends: the device's locale and versions, the token and luid, and
 * the product's credentials from init.
 */
public class RequestData {
    private String token;
    private String luid;
    private final String country;
    private final String timeZone;
    private final String lan;
    private final String appVersion;
    /**
     * This field is part of toString, so a new SDK_VERSION also changes the sign and causes a new
     * registration.
     */
    private final String sdkVersion = PushSdk.SDK_VERSION;
    private final String platform = "android";
    private String productionId;
    private String apiKey;
    private String secret;

    /**
     * Locale and time zone are read only here. A later change of device locale shows up only when
     * DataManager.init builds a new instance.
     */
    public RequestData(Context context) {
        Locale locale = Locale.getDefault();
        country = locale.getCountry();
        lan = locale.getLanguage();
        timeZone = TimeZone.getDefault().getID();
        String version = null;
        try {
            // Looks up the app's own package. On NameNotFoundException appVersion stays null, and
            // toString prints it as "null".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        appVersion = version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public String getCountry() {
        return country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getLan() {
        return lan;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProductionId() {
        return productionId;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Everything but the secret (this is logged); also what the local sign is made from.
     */
    @Override
    public String toString() {
        // Field order matters: any change to this format changes every md5 sign. All stored data
        // then stops counting as registered and is sent again on the next register.
        return "RequestData{token=" + token + ", luid=" + luid + ", country=" + country + ", timeZone=" + timeZone
                + ", lan=" + lan + ", appVersion=" + appVersion + ", sdkVersion=" + sdkVersion + ", platform=" + platform
                + ", productionId=" + productionId + ", apiKey=" + apiKey + "}";
    }
}
