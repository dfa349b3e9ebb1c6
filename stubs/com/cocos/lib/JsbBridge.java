/*
 * Stand-in for the Cocos engine's Java-to-script bridge: each message for the game script is
 * logged under the tag JsbBridge as "<event> <json>", where the launcher and the tests read it.
 */
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {
    public static void sendToScript(String event, String json) {
        Log.i("JsbBridge", event + " " + json);
    }
}
