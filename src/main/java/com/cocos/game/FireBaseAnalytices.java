/*
 * Reports paid ad impressions to Firebase Analytics through one shared instance; init must run
 * before any report.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * init must run before reportAdrevenue. Until then the field is null and logEvent throws a
 * NullPointerException.
 */
public class FireBaseAnalytices {
    private FirebaseAnalytics firebaseAnalytics = null;

    public static FireBaseAnalytices shared() {
        return SharedInstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded, and the single instance built, only on the first call to
     * shared(). The JVM's class initialisation makes this happen once, even across threads.
     */
    private abstract static class SharedInstanceHolder {
        private static final FireBaseAnalytices INSTANCE = new FireBaseAnalytices();
    }

    void init(Activity activity) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void reportAdrevenue(String eventName, double revenue, String adUnitId) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        // The currency is always USD; the revenue is passed through unchanged.
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitId);
        firebaseAnalytics.logEvent(eventName, params);
    }
}
