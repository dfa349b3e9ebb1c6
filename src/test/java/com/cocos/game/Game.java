/*
 * Test helper: launches AppActivity as the start does, lets time pass on the main looper, and
 * reads what the script (tag JsbBridge) and the stand-ins were sent.
 */
package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.cocos.game.googlePay.GooglePayManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public final class Game {
    private Game() {
    }

    /** A fresh start, as after a new process: the billing singleton is dropped first. */
    public static ActivityController<AppActivity> launch() {
        try {
            Field instance = GooglePayManager.class.getDeclaredField("googlePayManager");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    public static void idle(double seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        shadowOf(getMainLooper()).idle();
    }

    /** The JSON of every message sent to the script under this event. */
    public static List<String> messages(String event) {
        return sent("JsbBridge", event + " ");
    }

    /** How many ad loads were asked for this unit. */
    public static long requests(String unit) {
        return sent("ThinkingData", "track CK_Ad_Request ").stream()
                .filter(json -> json.contains("\"" + unit + "\"")).count();
    }

    /** What a stand-in logged under its tag, after the given start, in order. */
    public static List<String> sent(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg.substring(start.length()));
            }
        }
        return found;
    }
}
