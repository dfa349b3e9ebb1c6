/*
 * Reports app events and purchases to the Facebook SDK through one shared instance. init sets the
 * client token, initializes the SDK and creates the AppEventsLogger that every report method uses,
 * so init must run before any report. The static FB methods are entry points that forward to that
 * shared instance. Event parameters arrive either as a JSON string that is turned into a Bundle or
 * as a ready-made Bundle.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FBAnalytices {
    private Activity mActivity = null;
    /**
     * Stays null until init, and every report method dereferences it.
     */
    AppEventsLogger logger = null;
    public static void FBReportEvent(String event,String jsonString){
        shared().reportEvent(event,jsonString);
    }
    public static void FBReportEvent(String event){
        shared().reportEvent(event);
    }
    /**
     * Parses the price string, so "4.99" becomes 4.99. A null or non-numeric string throws before
     * anything is sent.
     */
    public static void FBReportPurchase(String price){
        Double value=Double.valueOf(price);
        shared().reportPurchase(value);
    }
    public static FBAnalytices shared() {
        return FBAnalytices.SharedInstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used by shared(), which gives lazy,
     * thread-safe creation without locking.
     */
    private abstract static class SharedInstanceHolder {
        private static final FBAnalytices INSTANCE = new FBAnalytices();
    }

    void init(Activity activity) {
        // The client token is set before sdkInitialize so that initialization can use it.
        FacebookSdk.setClientToken("YOUR_FACEBOOK_CLIENT_TOKEN");
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mActivity = activity;
        logger = AppEventsLogger.newLogger(mActivity);
    }

    public void reportEvent(String event) {
        logger.logEvent(event);
        Utils.logDebug("FBAnalytices",event);
    }

    /**
     * 用来接收一些简单的固定参数上报事件
     * @param event 事件名称
     * @param jsonString 参数
     */
    public void reportEvent(String event, String jsonString) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                Object value = jsonObject.get(key);
                // Empty keys are skipped, and each remaining value is put into the Bundle through
                // Utils.setBundleValue.
                if(!TextUtils.isEmpty(key)){
                    Utils.setBundleValue(bundle,key,value);
                }
            }
        }catch (JSONException e){
            // Malformed JSON is rethrown unchecked, so no event is logged and the caller receives
            // the exception.
            throw new RuntimeException(e);
        }
        logger.logEvent(event, bundle);
        Utils.logDebug("FBAnalytices event: ",event);
        Utils.logDebug("FBAnalytices param: ",jsonString);
    }

    /**
     * 用来接收一些简单的固定参数上报事件
     * @param event 事件名称
     * @param bundle 参数
     */
    public void reportEvent(String event, Bundle bundle) {
        logger.logEvent(event, bundle);
        Utils.logDebug("FBAnalytices",event);
    }

    /**
     * 用来接收一些简单的固定参数上报事件
     * @param event 事件名称
     * @param price 价格
     * @param params 参数
     */
    public void reportEvent(String event,Double price,Bundle params) {
        // price is passed as the value-to-sum that the SDK aggregates for this event.
        logger.logEvent(event,price, params);
        Utils.logDebug("FBAnalytices",event);
        Utils.logDebug("FBAnalytices value:",String.valueOf(price));
    }


    /**
     * 上报美元购买事件
     * @param price 价格
     */
    public void reportPurchase(Double price) {
        // BigDecimal.valueOf uses the double's shortest string form, so 1.99 stays exactly 1.99
        // instead of becoming its binary expansion.
        BigDecimal decimalValue = BigDecimal.valueOf(price);
        Currency currency = Currency.getInstance("USD");
        logger.logPurchase(decimalValue,currency);
        Utils.logDebug("FBAnalytices reportlogPurchase: ",price.toString());
    }

    public void reportAdImpressions(double adValue){
        Bundle parameters = new Bundle();
        String currency = "USD";
        parameters.putString("fb_currency", currency);
        Utils.logDebug("FBAnlytices event:","AdImpression");
        Utils.logDebug("FBAnlytices param:",parameters.toString());
        Utils.logDebug("FBAnlytices adValue",""+adValue);
        // adValue is sent as the value to sum, and the currency travels only as the fb_currency
        // parameter.
        logger.logEvent("AdImpression", adValue, parameters);
    }
}
