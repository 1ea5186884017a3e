/*
 * Receives the broadcast sent when a push notification is dismissed and only logs its hms id;
 * ACTION matches the one MinovexNotification puts on the delete intent.
 */
package com.minovex.push.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.PushLog;
import com.minovex.push.PushUtil;

public class MinovexPushDeleteReceive extends BroadcastReceiver {
    public static final String ACTION = "android.intent.action.minovex.push.delete";
    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.log("notification delete hmsId:" + PushUtil.getHmsId(intent));
    }
}
