/*
 * Process-wide hub that holds the app's notification renderer, click listener and foreground hook,
 * and forwards events to them. Each show is handed to a single background thread, so shows run one
 * at a time in call order and never block the caller. Each forward is skipped silently when its
 * target was never set.
 */
package com.minovex.push.notification;

import android.content.Context;

import com.minovex.push.data.NotificationBean;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MinovexNotificationManager {

    private final Executor executors = Executors.newSingleThreadExecutor();

    /**
     * The holder class defers creating the singleton until the first getInstance call, and JVM
     * class initialisation makes that creation thread-safe.
     */
    private static class MinovexNotificationManagerHelper {
        private static final MinovexNotificationManager instance = new MinovexNotificationManager();
    }

    private MinovexNotificationManager() {
    }

    public static MinovexNotificationManager getInstance() {
        return MinovexNotificationManagerHelper.instance;
    }

    private INotification notification;
    private INotificationClickListener clickListener;
    private IForegroundReceive foregroundReceive;

    public void setNotification(INotification customNotification) {
        notification = customNotification;
    }

    public void setOnNotificationClickListener(INotificationClickListener onNotificationClickListener) {
        clickListener = onNotificationClickListener;
    }

    public void setForegroundReceiveListener(IForegroundReceive foregroundReceive) {
        this.foregroundReceive = foregroundReceive;
    }

    public void onForegroundReceive(NotificationBean notificationBean) {
        if (foregroundReceive != null) {
            foregroundReceive.onReceive(notificationBean);
        }
    }

    public void show(Context context, NotificationBean notificationBean) {
        if (notification != null) {
            executors.execute(() -> notification.show(context, notificationBean));

        }
    }

    /**
     * The bean may be null when the click broadcast lacked it; it is passed on as is.
     */
    public void targetNotificationClickEvent(Context context, NotificationBean notificationBean) {
        if (clickListener != null) {
            clickListener.onClick(context, notificationBean);
        }
    }

}
