/*
 * Declares a memberless abstract class; being abstract, it cannot be constructed itself.
 */
package com.cocos.game.localNotification;

public abstract class NotificationHelperJ {
}
