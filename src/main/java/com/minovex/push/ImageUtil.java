/*
 * Downloads a remote image and decodes it into a Bitmap, using one shared OkHttp client with a 15
 * s connect timeout and a 30 s read timeout.
 */
package com.minovex.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtil {
    /**
     * One client serves every call, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Downloads on the calling thread; null for an empty url, a failed download or an undecodable image.
     */
    public static Bitmap getImageBitmap(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Try-with-resources closes the response, and with it the body stream, on every path,
        // including a decode that throws.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                PushLog.log("image download fail:" + url + " code:" + response.code());
                return null;
            }
            // decodeStream returns null when the bytes are not an image, and that null is passed
            // straight to the caller.
            return BitmapFactory.decodeStream(response.body().byteStream());
        } catch (Exception e) {
            PushLog.log("image download fail:" + url + " " + e.getMessage());
            return null;
        }
    }
}
