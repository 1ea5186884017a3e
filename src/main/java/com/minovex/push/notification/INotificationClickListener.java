/*
 * Callback through which the manager hands a tapped notification's bean to app code.
 */
package com.minovex.push.notification;

import android.content.Context;

import com.minovex.push.data.NotificationBean;

public interface INotificationClickListener {
    void onClick(Context context, NotificationBean notificationBean);
}
