/*
 * Declares a memberless abstract class that cannot be instantiated on its own.
 */
package com.cocos.game.localNotification;

public abstract class NotificationHelperT {
}
