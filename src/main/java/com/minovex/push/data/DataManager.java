package com.minovex.push.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.push.MD5Util;

/**
 * Push state kept across restarts in SharedPreferences: the enable flag (on by default), the last
 * registered token and luid, and the local sign (md5 of the registered request data).
 */
public class DataManager {
    private static final String PREFERENCES = "minovex_push";
    private static final String KEY_ENABLE = "enable_push";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LUID = "luid";
    private static final String KEY_SIGN = "local_sign";

    private static final DataManager instance = new DataManager();

    private SharedPreferences preferences;
    private RequestData requestData;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Called by PushSdk.init; loads the data registered last.
     */
    public synchronized void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        requestData = new RequestData(context);
        requestData.setToken(preferences.getString(KEY_TOKEN, null));
        requestData.setLuid(preferences.getString(KEY_LUID, null));
    }

    /**
     * The live request data (null before init).
     */
    public RequestData getRequestData() {
        return requestData;
    }

    public boolean isEnablePush() {
        return preferences != null && preferences.getBoolean(KEY_ENABLE, true);
    }

    public void setEnablePush(boolean enable) {
        preferences.edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    /**
     * Keeps requestData as registered.
     */
    public synchronized void save(RequestData data) {
        preferences.edit()
                .putString(KEY_TOKEN, data.getToken())
                .putString(KEY_LUID, data.getLuid())
                .putString(KEY_SIGN, MD5Util.encode(data.toString()))
                .apply();
    }

    /**
     * True when data is what was registered last (and the sign was not cleared since).
     */
    public boolean isSaved(RequestData data) {
        return MD5Util.encode(data.toString()).equals(preferences.getString(KEY_SIGN, null));
    }

    public void clearLocalDataSign() {
        preferences.edit().remove(KEY_SIGN).apply();
    }
}
