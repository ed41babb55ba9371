/*
 * Holds a fresh Notification and the data for building it. The constructor stamps the notification
 * with the current time and the default audio stream, and sets a fixed channel id and priority 0;
 * content fields, intent and extras are left for the caller to fill in.
 */
package app.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public final class NotificationBuilder {

    public CharSequence contentTitle;

    public CharSequence contentText;

    public String subText;

    public final Context context;
    public PendingIntent contentIntent;
    public Bundle extras;
    public int priority;
    public final String channelId;
    public final Notification notification;

    public final ArrayList extraPeople;
    public final boolean groupSummary;

    public final ArrayList actions = new ArrayList();
    public final ArrayList people = new ArrayList();
    public final boolean showWhen = true;
    public final ArrayList invisibleActions = new ArrayList();

    public NotificationBuilder(Context context) {
        Notification notification = new Notification();
        this.notification = notification;
        this.context = context;
        // Every builder gets the same fixed channel id; it cannot be changed after construction.
        this.channelId = "ddxmjqfb";
        // The time is taken at construction, not when the notification is shown.
        notification.when = System.currentTimeMillis();
        // -1 is Notification.STREAM_DEFAULT, the default audio stream.
        notification.audioStreamType = -1;
        this.priority = 0;
        this.extraPeople = new ArrayList();
        // Final and always true, so every builder is marked as a group summary.
        this.groupSummary = true;
    }
}
