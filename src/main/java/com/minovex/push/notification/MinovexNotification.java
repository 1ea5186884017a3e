/*
 * Builds and posts push notifications from a NotificationBean. The constructor reads a small icon
 * and accent color from the app's manifest metadata once. show then checks the push switch and the
 * system permission, makes sure the channel exists, builds the notification and posts it under the
 * bean's id. A tap sends a broadcast to MinovexPushClickReceive carrying the full bean, and a
 * dismissal sends one to MinovexPushDeleteReceive carrying only the hms id. Subclasses can
 * override the channel getters, createNotification and createChannel to change any of these steps.
 */
package com.minovex.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.ImageUtil;
import com.minovex.push.R;
import com.minovex.push.analyze.PushEvent;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.receive.MinovexPushClickReceive;
import com.minovex.push.receive.MinovexPushDeleteReceive;

import java.util.Objects;

public class MinovexNotification implements INotification {
    /**
     * Extra key under which the bean travels in the click broadcast and in the intent
     * DefaultNotificationClickImpl starts.
     */
    public static final String MINOVEX_PUSH_DATA_KEY = "minovex_push_data_msg";

    private Integer smallIcon;
    private Integer notificationColor;

    public MinovexNotification(Context context) {
        try {
            // Reuses the Firebase messaging default icon and color entries from the manifest, so
            // an app that already sets them gets the same look here.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                smallIcon = (Integer) appInfo.metaData.get("com.google.firebase.messaging.default_notification_icon");
                notificationColor = (Integer) appInfo.metaData.get("com.google.firebase.messaging.default_notification_color");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With no manifest icon the bundled default is used, so smallIcon is never null by the
        // time a notification is built; the color has no fallback and may stay null.
        if (smallIcon == null) {
            smallIcon = R.drawable.hms_default_notification_icon;
        }
    }

    /**
     * 子类可复写，设置 channel id
     */
    protected String getChannelId(Context context) {
        // The default id comes from a string resource, so an app can also change it by overriding
        // that resource.
        return context.getString(R.string.minovex_push_channel_id);
    }

    /**
     * 子类可复写，设置 channel name
     */
    protected String getChannelName(Context context) {
        return context.getString(R.string.minovex_push_channel_name);
    }

    /**
     * 子类可复写此方法，不复写直接使用父类方法
     */
    @Override
    public boolean show(Context context, NotificationBean notificationBean) {
        // Both failure paths report showFail and return false without touching any notification
        // already shown.
        if (!DataManager.getInstance().isEnablePush()) {
            PushEvent.showFail();
            return false;
        }

        // 新建 notification 管理器
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);


        boolean enabled = notificationManager.areNotificationsEnabled();

        if (!enabled) {
            PushEvent.showFail();
            return false;
        }
        // 创建 channel
        String channelId = getChannelId(context);
        // Called on every show so the channel exists before notify on Android 8 and later.
        createChannel(notificationManager, channelId, getChannelName(context));

        // 创建 notification
        Notification notification = createNotification(context, notificationBean, channelId);

        // 弹出 notification
        int id = notificationBean.getNotificationId();

        // Cancelling first removes a notification already shown under this id, so a repeated id is
        // posted anew rather than only updated in place.
        notificationManager.cancel(id);
        notificationManager.notify(id, notification);

        PushEvent.show(notificationBean.getHmsId(), "normal", "online");

        return true;
    }

    /**
     * 子类可复写此方法，不复写直接使用父类方法
     */
    protected Notification createNotification(Context context, NotificationBean notificationBean, String channelId) {
        int notificationId = notificationBean.getNotificationId();


        // 点击 notification 后的动作
        Intent intent;

        // Below Lollipop the broadcast is matched by its action alone; from Lollipop on it also
        // names the receiver class, which makes it explicit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(MinovexPushClickReceive.ACTION);
        } else {
            intent = new Intent(context, MinovexPushClickReceive.class);
            intent.setAction(MinovexPushClickReceive.ACTION);
        }

        intent.putExtra(MINOVEX_PUSH_DATA_KEY, notificationBean);
        // Lets the broadcast reach this app's receivers even while the package is in the stopped
        // state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        intent.addCategory(Intent.CATEGORY_DEFAULT);


        // The request code is the notification id, so each id has its own PendingIntent;
        // FLAG_UPDATE_CURRENT puts the newest bean in when an id repeats. Click and delete share
        // the code but differ in action and component, so they stay separate. Android 12 and later
        // require FLAG_IMMUTABLE or FLAG_MUTABLE; nothing fills these intents in, so immutable.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 文字等内容填充
        String content = notificationBean.getContent();
        String title = notificationBean.getTitle();
        String smallImageUrl = notificationBean.getImageUrl();
        String bigImageUrl = notificationBean.getBigImageUrl();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // hmsStyle picks the layout: "4" gives a big picture, "3" a large icon only, "2" big text,
        // and "5" big text plus a large icon; any other value, null included since Objects.equals
        // is null-safe, gets plain title and text.
        if (Objects.equals(notificationBean.getHmsStyle(), "4")) {
            // 小图
            Bitmap smallBitmap = ImageUtil.getImageBitmap(context, smallImageUrl);
            // 大图
            Bitmap bigBitmap = ImageUtil.getImageBitmap(context, bigImageUrl);

            // 实例化图片通知样式
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(content)
                    .bigPicture(bigBitmap);
            // When the small image bitmap is null, the big picture bitmap doubles as the large
            // icon.
            builder
                    .setLargeIcon(smallBitmap == null ? bigBitmap : smallBitmap)
                    .setStyle(bigPictureStyle);
        }
        else if (Objects.equals(notificationBean.getHmsStyle(), "3")) {
            // 只设置小图
            Bitmap smallBitmap = ImageUtil.getImageBitmap(context, smallImageUrl);
            builder.setLargeIcon(smallBitmap);
        } else if (Objects.equals(notificationBean.getHmsStyle(), "2")) {
            // 设置长文本
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(content)
                    .setBigContentTitle(title);
            builder.setStyle(bigTextStyle);
        } else if (Objects.equals(notificationBean.getHmsStyle(), "5")) {
            // 长文本加小图
            Bitmap smallBitmap = ImageUtil.getImageBitmap(context, smallImageUrl);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(content)
                    .setBigContentTitle(title);
            builder.setStyle(bigTextStyle);
            builder.setLargeIcon(smallBitmap);
        }



        Intent deleteIntent = new Intent(context, MinovexPushDeleteReceive.class);
        // The delete broadcast carries only the hms id, not the whole bean.
        deleteIntent.putExtra("hms_id", notificationBean.getHmsId());
        deleteIntent.setAction(MinovexPushDeleteReceive.ACTION);
        deleteIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        deleteIntent.addCategory(Intent.CATEGORY_DEFAULT);


        PendingIntent deleteIntentPend = PendingIntent.getBroadcast(
                context,
                notificationId,
                deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Auto-cancel removes the notification from the shade when it is tapped.
        builder.setContentText(content)
                .setContentTitle(title)
                .setTicker(title)
                .setSmallIcon(smallIcon)
                .setDeleteIntent(deleteIntentPend)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The color is applied only when the manifest supplied one.
        if(notificationColor != null) {
            builder.setColor(notificationColor);
        }

        return builder.build();

    }

    /**
     * 子类可复写此方法，不复写直接使用父类方法
     */
    protected void createChannel(NotificationManagerCompat notificationManager, String channelId, String channelName) {

        int importance;
        // Importance HIGH on Android 7 and later lets the channel show heads-up notifications; the
        // channel itself is created only on Android 8 and later, where NotificationChannel exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Set the importance level
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else {
            importance = NotificationManager.IMPORTANCE_NONE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
    }


}
