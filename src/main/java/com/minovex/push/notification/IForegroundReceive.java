package com.minovex.push.notification;

import com.minovex.push.data.NotificationBean;

/**
 * Hook invoked by MinovexNotificationManager.onForegroundReceive with the received bean.
 */
public interface IForegroundReceive {
    /**
     * 如果你使用了foregroundReceive, 那么要自己弹 notification, MinovexNotification 里面的方法不能直接用
     * @return true: 交给 foregroundReceive 处理, sdk 不管 false:sdk 执行 notification 弹出
     */
    boolean onReceive(NotificationBean notificationBean);
}
