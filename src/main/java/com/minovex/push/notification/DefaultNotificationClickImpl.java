/*
 * Starts the app's own launch activity when a push notification is tapped, handing the tapped
 * notification's bean to it as an intent extra.
 */
package com.minovex.push.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.minovex.push.PushLog;
import com.minovex.push.data.NotificationBean;

/**
 * Default click handling: launches the app's launcher activity with the clicked notification's
 * bean under MINOVEX_PUSH_DATA_KEY.
 */
public class DefaultNotificationClickImpl implements INotificationClickListener {
    @Override
    public void onClick(Context context, NotificationBean notificationBean) {
        Intent intent;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // The launch intent comes from the package manager, so it opens whichever activity the
        // manifest marks as the launcher entry.
        intent = pm.getLaunchIntentForPackage(packageName);
        intent.putExtra(MinovexNotification.MINOVEX_PUSH_DATA_KEY, notificationBean);
        // Starting an activity from a context that is not an activity, such as the receiver that
        // leads here, needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        context.startActivity(intent);

        PushLog.log("click notification, start activity:" + intent.getComponent());
    }
}
