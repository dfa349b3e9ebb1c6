/*
 * Wraps the Notification.Builder constructor that takes a channel id, returning a fresh builder on
 * every call.
 */
package com.cocos.game.localNotification;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
