/*
 * OkHttp interceptor that stamps every outgoing request with app identity headers: package,
 * version name and code, country, language, API version, production id, platform, an advertising
 * id and a User-Agent. GET requests additionally get the same values, plus A/B group and optional
 * media source, live-day interval and platform version, as URL query parameters; other methods get
 * headers only. Values come from the constructor, except production id, which setProductionid can
 * change later, and the advertising id, which is read from AdGaid on each request.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.adsdk.AdGaid;
import com.minovex.adsdk.ConfigLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AdBaseParamInterceptor implements Interceptor {

    private static final String PARAMS_KEY_APP = "app";
    private static final String PARAMS_KEY_PACKAGE = "package";
    private static final String PARAMS_KEY_VERSION_NAME = "version";
    private static final String PARAMS_KEY_VERSION_NUM = "versionNum";
    private static final String PARAMS_KEY_API_VERSION = "apiVersion";
    private static final String PARAMS_KEY_COUNTRY = "country";
    private static final String PARAMS_KEY_LANGUAGE = "language";
    private static final String PARAMS_KEY_USER_AGENT = "User-Agent";
    private static final String PARAMS_KEY_PRODUCTIONID = "productionId";
    private static final String PARAMS_KEY_GAID = "adid";
    private static final String PARAMS_KEY_PLATFORM = "platform";

    private static final String API_VERSION = "1";

    private static final String METHOD_GET = "GET";

    private static final String APP_ALIAS = "app-alias";

    private String packageName;
    private String versionName;
    private String versionCode;
    private String country;
    private String language;
    private String abTestGroupId;
    private String mediaSource;
    private int liveDay;

    /**
     * Empty until setProductionid is called, so earlier requests send an empty production id.
     */
    private String productionid = "";

    private Context mContext;
    private int platformVersion;

    public AdBaseParamInterceptor(Context appContext, String packageName, String versionName, String versionCode, String country,
                                  String language, String abTestGroupId, String mediaSource, int liveDay, int platformVersion) {
        this.mContext = appContext;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.country = country;
        this.language = language;
        this.abTestGroupId = abTestGroupId;
        this.mediaSource = mediaSource;
        this.liveDay = liveDay;
        this.platformVersion = platformVersion;
    }

    public void setProductionid(String productionid) {
        this.productionid = productionid;
    }

    /**
     * Prefers the running context's package name over the constructor value, so the "app" and
     * "package" values can differ when these two disagree.
     */
    private String getPackage() {
        if (mContext != null) {
            return mContext.getPackageName();
        }
        return packageName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        // addHeader appends rather than replaces, so a header the request already carries, such as
        // a User-Agent, is sent twice.
        requestBuilder.addHeader(PARAMS_KEY_USER_AGENT, generateUserAgent())
                .addHeader(PARAMS_KEY_APP, packageName)
                .addHeader(PARAMS_KEY_PACKAGE, getPackage())
                .addHeader(PARAMS_KEY_VERSION_NAME, versionName)
                .addHeader(PARAMS_KEY_VERSION_NUM, versionCode)
                .addHeader(PARAMS_KEY_COUNTRY, country)
                .addHeader(PARAMS_KEY_LANGUAGE, language)
                .addHeader(PARAMS_KEY_API_VERSION, API_VERSION)
                .addHeader(PARAMS_KEY_PRODUCTIONID, productionid)
                .addHeader(PARAMS_KEY_PLATFORM, "Android");
        String gaid = AdGaid.getInstance().getGaid();
        // A missing or empty advertising id is sent as "0" so the header and parameter are always
        // present.
        if (TextUtils.isEmpty(gaid)) {
            gaid = "0";
        }
        requestBuilder.addHeader(PARAMS_KEY_GAID, gaid);

        if (METHOD_GET.equals(request.method())) {
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
            httpUrlBuilder.addQueryParameter(PARAMS_KEY_APP, packageName)
                    .addQueryParameter(PARAMS_KEY_PACKAGE, getPackage())
                    .addQueryParameter(PARAMS_KEY_VERSION_NAME, versionName)
                    .addQueryParameter(PARAMS_KEY_VERSION_NUM, versionCode)
                    .addQueryParameter(PARAMS_KEY_API_VERSION, API_VERSION)
                    .addQueryParameter(PARAMS_KEY_COUNTRY, country)
                    .addQueryParameter(PARAMS_KEY_LANGUAGE, language)
                    .addQueryParameter(PARAMS_KEY_PRODUCTIONID, productionid)
                    .addQueryParameter("appVersion", versionName)
                    .addQueryParameter("abTestGroupId", abTestGroupId)
                    .addQueryParameter(PARAMS_KEY_PLATFORM, "Android");
            // Media source, interval and platform version are added only when set (non-empty or
            // above zero), so the server sees them as absent otherwise.
            if (!TextUtils.isEmpty(mediaSource)) {
                // 渠道打点统计
                httpUrlBuilder.addQueryParameter("media_source", mediaSource);
            }
            if (liveDay > 0) {
                httpUrlBuilder.addQueryParameter("interval", liveDay + "");
            }

            if(platformVersion > 0) {
                httpUrlBuilder.addQueryParameter("platform_version", platformVersion + "");
            }

            if (TextUtils.isEmpty(gaid)) {
                gaid = "0";
            }
            httpUrlBuilder.addQueryParameter(PARAMS_KEY_GAID, gaid);

            // The rebuilt URL replaces the original so the query parameters reach the server; the
            // logged URL is built separately from the same builder.
            requestBuilder.url(httpUrlBuilder.build());
            ConfigLog.log("requesting url = " + httpUrlBuilder.build().toString());
        }

        return chain.proceed(requestBuilder.build());
    }

    /**
     * For example, platformVersion 29, package "com.example" and version "1.2" give "Android/29
     * com.example/1.2".
     */
    private String generateUserAgent() {
        return "Android/" + platformVersion + " " + packageName + "/" + versionName;
    }
}
