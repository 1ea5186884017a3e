/*
 * Builds analytics Bundles for push events (app start, receive, show, show failure and click) and
 * forwards each one to the single IEventSend stored in a static field by init. While that field is
 * null, events are dropped, and nothing keeps them for later.
 */
package com.minovex.push.analyze;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minovex.push.PushUtil;

/**
 * Push analytics events, each sent through the IEventSend given at init (none before init).
 */
public class PushEvent {
    private static IEventSend eventSend;

    public static void setEventSend(IEventSend send) {
        eventSend = send;
    }

    /**
     * An app start; from_push tells whether the starting intent came from a push (has an hms id).
     */
    public static void appStart(Context context, Intent intent) {
        String hmsId = intent == null ? null : PushUtil.getHmsId(intent);
        Bundle bundle = new Bundle();
        // A start that did not come from a push records the id as "void" rather than leaving it
        // null. For example, a launcher start gives hms_id "void" and from_push false.
        bundle.putString("hms_id", hmsId == null ? "void" : hmsId);
        bundle.putBoolean("from_push", hmsId != null);
        send("push_app_start", bundle);
    }

    public static void receive(boolean isNotification, String hmsId, String type) {
        Bundle bundle = bundle(hmsId, type);
        bundle.putBoolean("is_notification", isNotification);
        send("push_receive", bundle);
    }

    public static void show(String hmsId, String style, String type) {
        Bundle bundle = bundle(hmsId, type);
        bundle.putString("style", style);
        send("push_show", bundle);
    }

    public static void showFail() {
        send("push_show_fail", new Bundle());
    }

    public static void notificationClick(String hmsId, String style, String type) {
        Bundle bundle = bundle(hmsId, type);
        bundle.putString("style", style);
        send("push_click", bundle);
    }

    /**
     * Holds the fields shared by receive, show and click; a null id or type is put as a null
     * value.
     */
    private static Bundle bundle(String hmsId, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("hms_id", hmsId);
        bundle.putString("type", type);
        return bundle;
    }

    /**
     * Checked on every send because init may have been given no sink.
     */
    private static void send(String event, Bundle bundle) {
        if (eventSend != null) {
            eventSend.sendEvent(event, bundle);
        }
    }
}
