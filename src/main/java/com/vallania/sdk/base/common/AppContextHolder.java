/*
 * Lazily created process-wide singleton that caches a Context, taken on first use from
 * ApplicationUtil's application context.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.util.ApplicationUtil;

public final class AppContextHolder {

    public Context context;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile AppContextHolder instance;

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    public final Context getContext() {
        // Fetched once and then reused on later calls.
        if (context == null) {
            context = ApplicationUtil.getInstance().getApplicationContext();
        }
        return context;
    }

}
