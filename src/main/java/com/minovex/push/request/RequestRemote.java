/*
 * Registers the device's push token with the backend. request returns early when push is off or no
 * luid is set. Otherwise it posts a JSON body of device and app fields, signed with an MD5 over
 * the body, secret and timestamp, and returns before the reply arrives. Only a successful reply
 * stores the request data through DataManager, and unregister only clears that stored sign
 * locally, with no network call.
 */
package com.minovex.push.request;

import android.os.Build;
import android.text.TextUtils;

import com.minovex.push.MD5Util;
import com.minovex.push.PushLog;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class RequestRemote {
    private static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";
    private static final String DEBUG_HOST = "https://staging-api.example";
    private static final String RELEASE_HOST = "https://push-api.example";

    /**
     * When true, request and response bodies are logged through the HTTP logging interceptor.
     */
    private final boolean debug;

    public RequestRemote(boolean debug) {
        this.debug = debug;
    }

    public void request(RequestData requestData) {

        boolean enablePush = DataManager.getInstance().isEnablePush();

        if (!enablePush) {
            PushLog.log("push is disable, skip request");
            return;
        }

        PushLog.log("request remote, request data:" + requestData.toString());
        // TextUtils.isEmpty treats a null and an empty luid alike, so either one stops the request
        // before any client is built.
        if (TextUtils.isEmpty(requestData.getLuid())) {
            PushLog.log("request remote, request fail not set luid");
            return;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        if (debug) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        // A new client is built for each request, with 15 s to connect and 30 s each to read and
        // write.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();



        JSONObject jsonObject = new JSONObject();
        // A failed put only prints its stack trace; the request still goes out with whatever
        // fields were added before it.
        try {
            jsonObject.put("os_version", Build.VERSION.SDK_INT);
            jsonObject.put("token", requestData.getToken());
            jsonObject.put("country", requestData.getCountry());
            jsonObject.put("luid", requestData.getLuid());
            jsonObject.put("timezone", requestData.getTimeZone());
            jsonObject.put("sdk_version", requestData.getSdkVersion());
            jsonObject.put("app_version", requestData.getAppVersion());
            jsonObject.put("lan", requestData.getLan());
            jsonObject.put("platform", requestData.getPlatform());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Seconds since the epoch, cast to int; the same value is hashed and also sent in
        // hermes-req-ts.
        int timestamp = (int) (System.currentTimeMillis() / 1000);

        // The signature input is the body, then the secret, then the timestamp, joined with no
        // separator: body {"a":1}, secret s and timestamp 100 hash the string {"a":1}s100.
        String body = jsonObject.toString();
        // md5加密body + secret + 时间戳
        String md5 = MD5Util.encode(body + requestData.getSecret() + timestamp);

        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), body);

        // The host comes from the hermes.host system property, falling back to RELEASE_HOST when
        // it is unset.
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("production-id", requestData.getProductionId())
                .addHeader("hermes-api-key", requestData.getApiKey())
                .addHeader("hermes-sign", md5)
                .addHeader("hermes-req-ts", "" + timestamp)
                .url(System.getProperty("hermes.host", RELEASE_HOST) + "/hermes/v1/token_register")
                .build();

        // enqueue runs the call on OkHttp's own threads, so both callbacks below run off the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLog.log("token register fail :" + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    // A response body can be read only once, and each branch reads it exactly once
                    // for the log.
                    PushLog.log("token register successful :" + body.string());
                    // Request data is stored only after the server accepts it.
                    DataManager.getInstance().save(requestData);
                } else {
                    PushLog.log("token register fail :" + body.string());
                }
            }
        });
    }

    public void unregister() {
        DataManager.getInstance().clearLocalDataSign();
    }
}
