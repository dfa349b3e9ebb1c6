/*
 * Declares an abstract class with no members, so it cannot be instantiated.
 */
package com.cocos.game.localNotification;

public abstract class NotificationHelperS {
}
