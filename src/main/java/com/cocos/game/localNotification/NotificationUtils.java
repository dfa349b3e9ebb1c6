/*
 * Exposes a static reset method whose body returns immediately without any effect.
 */
package com.cocos.game.localNotification;

public abstract class NotificationUtils {
    public static void reset() {
    }
}
