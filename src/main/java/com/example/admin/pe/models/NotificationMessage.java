/*
 * Holds one notification: number, title, body, sender, receiver, date-time, media type and URL, an
 * attachment flag and a YouTube link string. It is Parcelable, so the Parcel constructor and
 * writeToParcel must keep the same field order, with the attachment flag encoded as an int between
 * MediaURL and youtubeLink. Getters expose most of the fields.
 */
package com.example.admin.pe.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationMessage implements Parcelable {

    public String title = "";
    public String notificationumber = "";
    public String body = "";
    public boolean isMediaAttach = false;
    public String sender = "";
    public String DateTime = "";
    public String receiver = "";
    public String mediaType = "";
    public String MediaURL = "";
    public String youtubeLink = "";

    /**
     * Re-assigns the same empty and false values that the field initialisers already give.
     */
    public NotificationMessage(){
        this.title = "";
        this.notificationumber = "";
        this.body = "";
        this.sender = "";
        this.DateTime = "";
        this.receiver = "";
        this.mediaType = "";
        this.MediaURL = "";
        this.isMediaAttach = false;
        this.youtubeLink = "";
    }

    /**
     * Sets only the number, title and body, so the other fields keep their empty or false
     * defaults.
     */
    public NotificationMessage(String notificationumber, String title, String body) {
        this.title = title;
        this.notificationumber = notificationumber;
        this.body = body;
    }

    /**
     * Argument order differs from field order: the notification number comes first, then title,
     * sender, receiver, body and DateTime, followed by the media fields.
     */
    public NotificationMessage(String notificationumber, String title, String sender, String receiver,
                               String body, String DateTime, String mediaType, String MediaURL,
                               boolean isMediaAttach, String youtubeLink) {
        this.title = title;
        this.notificationumber = notificationumber;
        this.body = body;
        this.sender = sender;
        this.DateTime = DateTime;
        this.receiver = receiver;
        this.mediaType = mediaType;
        this.MediaURL = MediaURL;
        this.isMediaAttach = isMediaAttach;
        this.youtubeLink = youtubeLink;
    }

    /**
     * Must read in writeToParcel's order: seven strings, the flag int, then youtubeLink. A string
     * written as null reads back as null, not as empty.
     */
    protected NotificationMessage(Parcel in) {
        title = in.readString();
        notificationumber = in.readString();
        body = in.readString();
        sender = in.readString();
        DateTime = in.readString();
        receiver = in.readString();
        mediaType = in.readString();
        MediaURL = in.readString();
        // Any nonzero value means attached, matching the 1 or 0 that writeToParcel writes.
        isMediaAttach = in.readInt() != 0;
        youtubeLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(notificationumber);
        dest.writeString(body);
        dest.writeString(sender);
        dest.writeString(DateTime);
        dest.writeString(receiver);
        dest.writeString(mediaType);
        dest.writeString(MediaURL);
        // The flag goes ninth, before youtubeLink, so that it lines up with the read side.
        dest.writeInt(this.isMediaAttach ? 1 : 0);
        dest.writeString(youtubeLink);
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getNotificationumber() {
        return notificationumber;
    }

    public String getBody() {
        return body;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaURL() {
        return MediaURL;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean isMediaAttached() {
        return isMediaAttach;
    }

    public String getDateTime() {
        return DateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
