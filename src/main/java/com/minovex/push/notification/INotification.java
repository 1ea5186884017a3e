package com.minovex.push.notification;

import android.content.Context;

import com.minovex.push.data.NotificationBean;

/**
 * Renders a received message; called on MinovexNotificationManager's worker thread.
 */
public interface INotification {
    /**
     * @return true when the notification was posted
     */
    boolean show(Context context, NotificationBean notificationBean);
}
