/*
 * Carries one push message's display fields from the message intent into a notification, and then
 * on the click intent. The Intent constructor reads the hms_* extras and derives the type and the
 * notification id. The Parcel constructor and writeToParcel must handle the same nine fields in
 * the same order, because a Parcel carries no field names. Title, content, image URL and style
 * have setters, so a renderer can change them before showing; the other fields are fixed once
 * read.
 */
package com.minovex.push.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A received message as the notification shows it, read from the message intent's extras;
 * travels on the click intent.
 */
public class NotificationBean implements Parcelable {
    private String title;
    private String content;
    private String imageUrl;
    private String bigImageUrl;
    private String hmsStyle;
    private String hmsId;
    // "online" for a message that came through the push service ("hms_source": "push"), else "offline"
    private String type;
    private String extensionMsg;
    private int notificationId;

    public NotificationBean(Intent intent) {
        title = intent.getStringExtra("hms_title");
        content = intent.getStringExtra("hms_content");
        imageUrl = intent.getStringExtra("hms_image_url");
        bigImageUrl = intent.getStringExtra("hms_big_image_url");
        hmsStyle = intent.getStringExtra("hms_style");
        hmsId = intent.getStringExtra("hms_id");
        // Any hms_source other than "push", including a missing one, is counted as offline.
        type = "push".equals(intent.getStringExtra("hms_source")) ? "online" : "offline";
        extensionMsg = intent.getStringExtra("hms_ext_msg");
        // one notification per hms id: a repeated message replaces its notification
        notificationId = hmsId != null ? hmsId.hashCode() : (int) System.currentTimeMillis();
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both, or every later field is read into the wrong slot.
     */
    protected NotificationBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        bigImageUrl = in.readString();
        hmsStyle = in.readString();
        hmsId = in.readString();
        type = in.readString();
        extensionMsg = in.readString();
        notificationId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(bigImageUrl);
        dest.writeString(hmsStyle);
        dest.writeString(hmsId);
        dest.writeString(type);
        dest.writeString(extensionMsg);
        dest.writeInt(notificationId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this, so that getParcelableExtra, as used in PushUtil.getHmsId, can
     * rebuild the bean from the click intent.
     */
    public static final Creator<NotificationBean> CREATOR = new Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel in) {
            return new NotificationBean(in);
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getHmsStyle() {
        return hmsStyle;
    }

    public void setHmsStyle(String hmsStyle) {
        this.hmsStyle = hmsStyle;
    }

    public String getHmsId() {
        return hmsId;
    }

    public String getType() {
        return type;
    }

    public String getExtensionMsg() {
        return extensionMsg;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
