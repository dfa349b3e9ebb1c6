/*
 * Holds one local notification's settings as plain mutable fields: channel, icon, importance,
 * text, sound, vibration, repeat and id.
 */
package com.cocos.game.localNotification;

class NotificationData {
    public String channelId;
    public String iconName;
    public int importance;
    public String title;
    public boolean soundEnabled;
    public boolean vibrateEnabled;
    public boolean showWhenForeground;
    public boolean repeating;
    public long[] vibratePattern;
    public int notificationId;
    public String body;
}
