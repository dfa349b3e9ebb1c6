/*
 * Declares an abstract class with no fields or methods, never instantiable directly.
 */
package com.cocos.game.localNotification;

public abstract class NotificationHelperU {
}
