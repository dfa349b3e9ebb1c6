/*
 * Stand-in for the AppsFlyer SDK (no attribution server is here): it logs what it is sent under
 * the tag AppsFlyer, answers its listeners on the main looper, gives an organic install's
 * conversion data, and cannot validate purchases.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setCustomerUserId(String userId) {
        Log.i(TAG, "setCustomerUserId " + userId);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void enableTCFDataCollection(boolean enable) {
        Log.i(TAG, "enableTCFDataCollection " + enable);
    }

    public void setDebugLog(boolean enable) {
        Log.i(TAG, "setDebugLog " + enable);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /**
     * The real SDK gets conversion data from AppsFlyer's servers; this stub calls onSuccess, then
     * answers on the main looper with fixed first-launch organic data.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Log.i(TAG, "start " + devKey);
        post(() -> {
            listener.onSuccess();
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", true);
            if (conversionListener != null) {
                conversionListener.onConversionDataSuccess(conversionData);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        logEvent(context, eventName, eventValues);
        post(listener::onSuccess);
    }

    /**
     * Nothing is sent for validation, unlike the real SDK: a registered validator listener always
     * gets a failure, and without one the call only logs.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        Log.i(TAG, "validateAndLogInAppPurchase " + price + " " + currency + " " + purchaseData);
        if (validatorListener != null) {
            post(() -> validatorListener.onValidateInAppFailure("no validation server"));
        }
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        Log.i(TAG, "logAdRevenue " + adRevenueData + " " + additionalParameters);
    }
}
