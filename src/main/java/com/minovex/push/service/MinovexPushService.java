/*
 * Handles Firebase push arrivals and token refreshes. onMessageReceived turns the message into an
 * Intent tagged as online, records a receive event, and then stops if push permission is missing
 * or the message is a command. Otherwise it shows a notification while the app is in the
 * background, or passes a NotificationBean to the foreground callback. onNewToken runs only after
 * SDK init; it writes a changed token into the shared request data and sends that data to the
 * server.
 */
package com.minovex.push.service;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minovex.push.HmsContentProvider;
import com.minovex.push.PushLog;
import com.minovex.push.PushSdk;
import com.minovex.push.PushUtil;
import com.minovex.push.analyze.PushEvent;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.data.RequestData;
import com.minovex.push.notification.MinovexNotificationManager;
import com.minovex.push.request.RequestRemote;

/**
 * 收到消息后， 处理推送到达流程
 * 不在后台、 非命令类型消息会提供事件回调，交给SDK开发者。(SDK不会展示消息）
 */

public class MinovexPushService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PushLog.log("MinovexPushService: onMessageReceived " + remoteMessage + " from:" + remoteMessage.getFrom());
        // 统一一下 message
        Intent intent = remoteMessage.toIntent();
        intent.putExtra("hms_source", "push");//区分离线or在线
        String id = PushUtil.getHmsId(intent);

        // The receive event is recorded before the permission and command checks, so messages that
        // are skipped afterwards are still counted.
        PushEvent.receive(PushUtil.isNotification(intent), id, "online");
        if (!PushUtil.checkPushPermissions(getApplicationContext())) {
            PushLog.log("MinovexPushService: onMessageReceived , no permissions, skip");
            return;
        }
        if (PushUtil.isCommand(intent)) {
            PushLog.log("MinovexPushService: onMessageReceived, command type, skip");
            return;
        }
        if (HmsContentProvider.appIsBackground()) {
            NotificationBean notificationBean = new NotificationBean(intent);
            MinovexNotificationManager.getInstance().show(this, notificationBean);
        } else {//前台就不弹
            NotificationBean bean;
            // For notification messages, the title and body come from the notification payload. An
            // image URL also sets the style to "3" and stores the URL as a string.
            if (PushUtil.isNotification(intent)) {
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                bean = new NotificationBean(intent);
                bean.setTitle(notification.getTitle());
                bean.setContent(notification.getBody());
                Uri imageUrl = notification.getImageUrl();
                if (imageUrl != null) {
                    bean.setHmsStyle("3");
                    bean.setImageUrl(imageUrl.toString());
                }
            } else {
                // Data-only messages build the bean from the Intent extras alone.
                bean = new NotificationBean(intent);
            }

            MinovexNotificationManager.getInstance().onForegroundReceive(bean);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PushLog.log("MinovexPushService: onNewToken :[" + token + "]");
        if (!PushSdk.isInit()) {
            PushLog.log("MinovexPushService: onNewToken : sdk not init.");
            return;
        }
        RequestData bean = DataManager.getInstance().getRequestData();
        // With no request data yet, the new token is only logged and never stored.
        if (bean == null) {
            return;
        }
        // TextUtils.equals treats a null stored token as different from a non-null one, so the
        // first token is saved and sent. An unchanged token triggers no request.
        if (!TextUtils.equals(bean.getToken(), token)) {
            bean.setToken(token);
            //发给服务器
            new RequestRemote(PushSdk.isDebug()).request(bean);
        }
    }
}
