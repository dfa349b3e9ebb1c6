/*
 * Wraps the AppsFlyer SDK for the game. Init stores the activity in the static curActivity, sets
 * the customer user id, registers attribution and purchase-validation listeners and initializes
 * the SDK, and start then sends the launch. The event, purchase, ad-revenue and id calls all read
 * curActivity or the shared AppsFlyerLib instance, so they depend on Init having run first.
 * Conversion data is forwarded to ThinkingAnalytics as a CK_Source user property, and revenue from
 * AppLovin MAX ads is reported as ad revenue.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.applovin.mediation.MaxAd;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerActivity {
    private String TAG = "AppsFlyerNativeLib";
    private String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AppsFlyerActivity m_instance;
    /**
     * Holds the activity passed to Init, and every SDK call here uses it as the Context, so it
     * stays null until Init runs.
     */
    private static Context curActivity;

    /**
     * Turns an AppsFlyer request error code into a Chinese description. Codes other than 10, 11,
     * 40, 41 and 50 fall through to the default text with the raw code appended, so 99 yields the
     * unknown-reason message ending in 99.
     */
    static String checkEventFailed(int check) {
        switch (check) {
            case 40:
                return "网络错误：错误说明来自Android";
            case 41:
                return "没有dev key";
            case 50:
                return "Status code failure（状态码错误）+ 实际服务器响应码";
            case 10:
                return "事件超时，检查'minTimeBetweenSessions'参数";
            case 11:
                return "正在跳过事件，因为启用了'isStopTracking";
            default:
                return "未知原因，错误代码为 ====>" + check;
        }
    }

    public static AppsFlyerActivity getInstance() {
        if (m_instance == null) {
            m_instance = new AppsFlyerActivity();
        }
        return m_instance;
    }

    /**
     * Joins ANDROID_ID and Build.SERIAL with no separator. It reads the content resolver from
     * curActivity, so Init must have run first.
     */
    public static String getUUID() {
        String androidId = Settings.Secure.getString(curActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        return androidId + serial;
    }

    /**
     * Copies each top-level key of the JSON object into a map unchanged, so nested values stay
     * JSONObject or JSONArray, and sends the map under eventName. For example, {"level":3} becomes
     * level=3. Malformed JSON only prints the stack trace, and no event is sent.
     */
    public static void logEvent(String eventName, String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, Object> eventValues = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                eventValues.put(key, value);
            }
            // Success or failure is only written to the debug log, and the caller gets no result
            // back.
            AppsFlyerLib.getInstance().logEvent(curActivity, eventName, eventValues,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            Utils.logDebug("AppsFlyerNativeLib","Event sent successfully");
                        }
                        @Override
                        public void onError(int check, @NonNull String result) {
                            Utils.logDebug("AppsFlyerNativeLib","Event failed to be sent:\n" + "Error code: " + check + "\n"
                                    + "Error description: " + result);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Init(Activity mActivity, String user_id) {
        // The user id is set before init and start, so it is already present when start sends the
        // launch.
        AppsFlyerLib.getInstance().setCustomerUserId(user_id);
        // Must be assigned here, before init and the validator registration below, because both
        // read curActivity.
        curActivity = mActivity;
        InitAdRevenue(mActivity.getApplication());
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet())
                    Utils.logDebug(TAG, "attribute: " + attrName + " = " + map.get(attrName));
                // Installs whose data lacks a media_source key are recorded as Organic. Otherwise
                // the value's string form is used, so media_source=x produces the user property
                // {"CK_Source":"x"}.
                String CK_Source = "Organic";
                if(map.containsKey("media_source")){
                    CK_Source = map.get("media_source").toString();
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("CK_Source",CK_Source);
                    if(CK_Source!=null)
                    {
                        ThinkingAnalytics.setUserProperty(jsonObject.toString());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onConversionDataFail(String s) {Log.d(TAG, "onConversionDataFail: " + s);}
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String key : map.keySet()) {
                    Utils.logDebug(TAG,"onAppOpenAttribution: " + key + " = " + map.get(key));
                }
            }
            @Override
            public void onAttributionFailure(String s) {Log.d(TAG, "onAttributionFailure: " + s);}
        };
        // Only initializes the SDK with the conversion listener; nothing is sent until start is
        // called.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, AppsFlyerActivity.curActivity);
        // Lets the SDK collect the device's stored TCF consent data along with its requests.
        AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        if(Utils.LOG_ENABLE)
        {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // Results of the validateAndLogInAppPurchase calls made in handlePurchase arrive here and
        // are only logged.
        AppsFlyerInAppPurchaseValidatorListener purchaseValidatorListener = new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Utils.logDebug(TAG, "Purchase validated successfully");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Utils.logDebug(TAG, "onValidateInAppFailure called: " + error);
            }
        };
        AppsFlyerLib.getInstance().registerValidatorListener(AppsFlyerActivity.curActivity, purchaseValidatorListener);
    }

    /**
     * Sends eventValues unchanged under eventName. The map must be non-null because its
     * toString is logged first.
     */
    public void SendEvent(String eventName, HashMap<String, Object> eventValues) {
        Utils.logDebug(TAG,"eventName:" + eventName + " eventValues:" + eventValues.toString());
        AppsFlyerLib.getInstance().logEvent(curActivity, eventName, eventValues);
    }

    /**
     * keyString is passed as the public key the SDK uses to check purchase.getSignature() against
     * the original purchase JSON. Price and currency are forwarded as the given strings, and the
     * outcome comes back through the validator listener registered in Init; only the first product
     * id is logged.
     */
    public void handlePurchase(Purchase purchase, String mprice, String mCurrency, String keyString) {
        List<String> ids = purchase.getProducts();
        Utils.logDebug(TAG, "Purchase successful! id:" + ids.get(0) + ",price:" + mprice + ",currency:" + mCurrency);
        HashMap<String, String> additionalParameters = new HashMap<>();
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(curActivity, keyString, purchase.getSignature(), purchase.getOriginalJson(), mprice, mCurrency, additionalParameters);
    }
    public void logAdRevenue(@NonNull MaxAd ad, @NonNull String adType) {
        double revenue = ad.getRevenue();
        String adUnitId = ad.getAdUnitId();
        String networkName = ad.getNetworkName(); // 获取广告来源
        String placement = ad.getPlacement();
        // Revenue is reported in USD, with AppLovin MAX as the mediation network and the ad's own
        // network as the monetizing network.
        AFAdRevenueData afAdRevenueData = new AFAdRevenueData(networkName,MediationNetwork.APPLOVIN_MAX,"USD",revenue);
        Map<String, Object> additionalParameters = new HashMap<String, Object>();
        // The country comes from the device locale, not from the ad, so a device set to en_US
        // sends "US".
        additionalParameters.put("country", Locale.getDefault().getCountry());
        additionalParameters.put("ad_unit", adUnitId);
        additionalParameters.put("ad_type", adType);
        additionalParameters.put("placement", placement);
        AppsFlyerLib.getInstance().logAdRevenue(afAdRevenueData, additionalParameters);
    }
    /**
     * Sends the launch event and should be called after Init, so that curActivity is set and the
     * SDK is already initialized with the dev key. The listener only logs the outcome.
     */
    public void start() {
        AppsFlyerRequestListener RequestListener =
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Utils.logDebug(TAG,"Launch sent successfully, got 200 response code from server");
                    }
                    @Override
                    public void onError(int check, @NonNull String result) {
                        Utils.logDebug(TAG,"Launch failed to be sent:\n" + "Error code: " + check + "\n"
                                + "Error description: " + result);
                    }
                };
        AppsFlyerLib.getInstance().start(AppsFlyerActivity.curActivity, AF_DEV_KEY, RequestListener);
    }

    private void InitAdRevenue(Application mApplication) {
    }
}
