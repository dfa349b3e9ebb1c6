/*
 * Stand-in for the Facebook SDK's core: logs its set-up under the tag Facebook.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void setClientToken(String clientToken) {
        Log.i("Facebook", "setClientToken " + clientToken);
    }

    public static void sdkInitialize(Context context) {
        Log.i("Facebook", "sdkInitialize");
    }
}
