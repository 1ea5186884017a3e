/*
 * Sets up the push SDK from a builder of parameters and sends the token registration when the
 * stored request data has changed. init checks the three credentials, stores the debug flag and
 * loads saved state through DataManager. It then hands the callbacks to the notification manager
 * and the event sender, copies the credentials into the shared RequestData, and finally tries to
 * register. setLuid and enablePush only log until init has run. After that they update the shared
 * data or the enable flag, then either register again or unregister.
 */
package com.minovex.push;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.push.analyze.IEventSend;
import com.minovex.push.analyze.PushEvent;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;
import com.minovex.push.notification.IForegroundReceive;
import com.minovex.push.notification.INotification;
import com.minovex.push.notification.INotificationClickListener;
import com.minovex.push.notification.MinovexNotificationManager;
import com.minovex.push.request.RequestRemote;

/**
 * Entry of the push SDK: init wires the hooks and the request data; the registration goes out once
 * a token and a luid are both known, push is on and the data differs from the last registered.
 */
public class PushSdk {
    public static final String SDK_VERSION = "1.0.0";

    /**
     * Volatile, so a thread calling setLuid or enablePush sees the write made by init. It is set
     * only after the request data holds the credentials, so a register triggered by those calls
     * never sends data without them.
     */
    private static volatile boolean init;
    private static boolean debug;

    public static void init(InitParameter parameter) {
        // The checks run before any state changes, so a rejected call leaves the SDK uninitialised
        // and its debug flag untouched.
        if (TextUtils.isEmpty(parameter.productionId) || TextUtils.isEmpty(parameter.apiKey) || TextUtils.isEmpty(parameter.secret)) {
            throw new IllegalArgumentException("production id, api key and secret are required");
        }
        debug = parameter.debug;
        // This must come before getRequestData below, which returns null until DataManager.init
        // creates the data.
        DataManager.getInstance().init(parameter.context);
        MinovexNotificationManager manager = MinovexNotificationManager.getInstance();
        manager.setOnNotificationClickListener(parameter.clickListener);
        manager.setNotification(parameter.notification);
        manager.setForegroundReceiveListener(parameter.foregroundReceive);
        PushEvent.setEventSend(parameter.eventSend);

        RequestData requestData = DataManager.getInstance().getRequestData();
        requestData.setProductionId(parameter.productionId);
        requestData.setApiKey(parameter.apiKey);
        requestData.setSecret(parameter.secret);
        init = true;
        PushLog.log("push sdk init, sdk version:" + SDK_VERSION);
        // Sends a request at once only if a token was loaded from storage and the data differs
        // from the saved sign. For example, an app update changes appVersion, which changes
        // toString and so the sign.
        register();
    }

    public static boolean isInit() {
        return init;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * A different luid changes toString and the sign, so register sends again; setting the same
     * luid again sends nothing.
     */
    public static void setLuid(String luid) {
        if (!init) {
            PushLog.log("setLuid: sdk not init.");
            return;
        }
        DataManager.getInstance().getRequestData().setLuid(luid);
        register();
    }

    public static void enablePush(boolean enable) {
        if (!init) {
            PushLog.log("enablePush: sdk not init.");
            return;
        }
        DataManager.getInstance().setEnablePush(enable);
        // Turning push on re-registers, which is skipped when the data matches the saved sign.
        // Turning it off sends the unregister request straight away, with no token check.
        if (enable) {
            register();
        } else {
            new RequestRemote(debug).unregister();
        }
    }

    private static void register() {
        RequestData requestData = DataManager.getInstance().getRequestData();
        // With no token there is nothing to register. A matching md5 sign means this exact data
        // was registered already, so repeated calls cost one hash and no request.
        if (TextUtils.isEmpty(requestData.getToken()) || DataManager.getInstance().isSaved(requestData)) {
            return;
        }
        new RequestRemote(debug).request(requestData);
    }

    /**
     * Builder for init. create is the only way to make one, and the context it takes is used for
     * preferences and package info.
     */
    public static class InitParameter {
        private final Context context;
        private boolean debug;
        private String productionId;
        private String apiKey;
        private String secret;
        private IForegroundReceive foregroundReceive;
        private IEventSend eventSend;
        private INotificationClickListener clickListener;
        private INotification notification;

        private InitParameter(Context context) {
            this.context = context;
        }

        public static InitParameter create(Context context) {
            return new InitParameter(context);
        }

        public InitParameter setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitParameter setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public InitParameter setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public InitParameter setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public InitParameter setForegroundReceive(IForegroundReceive foregroundReceive) {
            this.foregroundReceive = foregroundReceive;
            return this;
        }

        public InitParameter setEventSend(IEventSend eventSend) {
            this.eventSend = eventSend;
            return this;
        }

        public InitParameter setNotificationClickListener(INotificationClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public InitParameter setNotification(INotification notification) {
            this.notification = notification;
            return this;
        }
    }
}
