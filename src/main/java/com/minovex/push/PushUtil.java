package com.minovex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.data.NotificationBean;
import com.minovex.push.notification.MinovexNotification;

public class PushUtil {
    /** Extras of a message that carries a notification payload start with this. */
    public static final String NOTIFICATION_KEY_PREFIX = "gcm.notification.";

    /**
     * The "hms_id" extra (message data, delete intent), else the id of the bean that a click put
     * on the launch intent; null when there is none.
     */
    public static String getHmsId(Intent intent) {
        String hmsId = intent.getStringExtra("hms_id");
        if (hmsId == null && intent.hasExtra(MinovexNotification.MINOVEX_PUSH_DATA_KEY)) {
            NotificationBean bean = intent.getParcelableExtra(MinovexNotification.MINOVEX_PUSH_DATA_KEY);
            hmsId = bean == null ? null : bean.getHmsId();
        }
        return hmsId;
    }

    public static boolean isNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith(NOTIFICATION_KEY_PREFIX)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A command message ("hms_msg_type": "command") is for the SDK, never for the user. */
    public static boolean isCommand(Intent intent) {
        return "command".equals(intent.getStringExtra("hms_msg_type"));
    }

    public static boolean checkPushPermissions(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
