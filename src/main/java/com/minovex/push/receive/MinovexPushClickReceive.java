/*
 * Receives the tap broadcast from a posted notification, records a click event and hands the bean
 * to the manager's click listener.
 */
package com.minovex.push.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.PushLog;
import com.minovex.push.analyze.PushEvent;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.notification.MinovexNotification;
import com.minovex.push.notification.MinovexNotificationManager;

public class MinovexPushClickReceive extends BroadcastReceiver {
    /**
     * Must match the action MinovexNotification sets on the click intent, since below Lollipop
     * that action alone selects this receiver.
     */
    public static final String ACTION = "android.intent.action.minovex.push.click";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.log("MinovexPushClickReceive onReceive action:" + intent.getAction());

        NotificationBean notificationBean = intent.getParcelableExtra(MinovexNotification.MINOVEX_PUSH_DATA_KEY);

        if (notificationBean != null) {
            PushEvent.notificationClick(notificationBean.getHmsId(), "normal", notificationBean.getType());
        } else {
            // Without a bean the event still fires, with placeholder values for id and type.
            PushEvent.notificationClick("void", "normal", "online");
        }

        MinovexNotificationManager.getInstance().targetNotificationClickEvent(context, notificationBean);
    }

}
