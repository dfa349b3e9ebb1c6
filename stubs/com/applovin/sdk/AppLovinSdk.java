/*
 * Stand-in for the AppLovin MAX SDK's entry point, one per application: initialisation answers on
 * the main looper with the device's country, as no AppLovin server is here.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private static Context application;
    private boolean initialized = false;

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null || application != context.getApplicationContext()) {
            instance = new AppLovinSdk();
            application = context.getApplicationContext();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration(Locale.getDefault().getCountry()));
        });
    }

    /** The stand-in is its own mediation. */
    public void setMediationProvider(String provider) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
