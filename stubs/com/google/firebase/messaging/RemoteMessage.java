// Stand-in for Firebase Cloud Messaging's received message (the push host): its data map, with
// the notification payload under "gcm.notification.*" keys and the sender under "from".
package com.google.firebase.messaging;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public String getFrom() {
        return data.get("from");
    }

    /**
     * An intent whose extras are the message's data.
     */
    public Intent toIntent() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    /**
     * The notification payload, or null for a data-only message.
     */
    public Notification getNotification() {
        for (String key : data.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification();
            }
        }
        return null;
    }

    public class Notification {
        public String getTitle() {
            return data.get(NOTIFICATION_PREFIX + "title");
        }

        public String getBody() {
            return data.get(NOTIFICATION_PREFIX + "body");
        }

        public Uri getImageUrl() {
            String image = data.get(NOTIFICATION_PREFIX + "image");
            return image == null ? null : Uri.parse(image);
        }
    }
}
