/*
 * The start. Robolectric stands in for Android and launches AppActivity; then each line of
 * standard input is a script call, "<Class>.<method>" and its String arguments, tab-separated,
 * made the way the engine makes it. What a call returns is printed after "=>", and so is every
 * message sent to the script (tag JsbBridge) and every log of level INFO and above, which is what
 * the stand-ins were sent. "wait <seconds>" lets time pass on the main looper; "tap <view id name>"
 * clicks a shown view. Like a fresh install, the device gets a random ANDROID_ID at each start.
 * Run by main (mvn exec:java), not by surefire.
 */
package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private int printed = 0;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\t");
            try {
                if (parts[0].startsWith("wait ")) {
                    double seconds = Double.parseDouble(parts[0].substring(5).trim());
                    for (long ms = 0; ms < seconds * 1000; ms += 100) {
                        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                        print();
                    }
                } else if (parts[0].startsWith("tap ")) {
                    String name = parts[0].substring(4).trim();
                    int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                    View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
                    if (view == null || !view.isShown()) {
                        System.out.println("not shown: " + name);
                    } else {
                        view.performClick();
                    }
                } else if (!parts[0].isEmpty()) {
                    call(parts);
                }
                shadowOf(getMainLooper()).idle();
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            print();
        }
    }

    private static void call(String[] parts) throws Exception {
        int dot = parts[0].lastIndexOf('.');
        Class<?>[] types = new Class<?>[parts.length - 1];
        Arrays.fill(types, String.class);
        Method method = Class.forName(parts[0].substring(0, dot)).getMethod(parts[0].substring(dot + 1), types);
        Object result = method.invoke(null, (Object[]) Arrays.copyOfRange(parts, 1, parts.length));
        if (method.getReturnType() != void.class) {
            System.out.println("=> " + result);
        }
    }

    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (item.type >= Log.INFO) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
