/*
 * Reports the game's events, user properties and paid ad impressions to ThinkingData. The static
 * entries are those the script and the ad classes call; init must run first.
 */
package com.cocos.game;

import android.app.Activity;

import cn.thinkingdata.analytics.TDAnalytics;

import com.applovin.mediation.MaxAd;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalytics {
    private static final String APP_ID = "YOUR_THINKINGDATA_APP_ID";
    private static final String SERVER_URL = "YOUR_THINKINGDATA_SERVER_URL";
    private static ThinkingAnalytics m_instance;

    public static ThinkingAnalytics getInstance() {
        if (m_instance == null) {
            m_instance = new ThinkingAnalytics();
        }
        return m_instance;
    }

    public void init(Activity activity) {
        TDAnalytics.init(activity.getApplicationContext(), APP_ID, SERVER_URL);
    }

    /**
     * Malformed JSON is only printed, and nothing is sent.
     */
    public static void reportEvent(String eventName, String jsonString) {
        try {
            TDAnalytics.track(eventName, new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setUserProperty(String jsonString) {
        try {
            TDAnalytics.userSet(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAdRevenuePaid(MaxAd ad) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_unit_id", ad.getAdUnitId());
            o.put("ad_source", ad.getNetworkName());
            o.put("ad_placement", ad.getPlacement());
            o.put("value", ad.getRevenue());
            o.put("currency", "USD");
            o.put("max_country_code", SdkBrigde.CountryCode);
            TDAnalytics.track("ad_revenue", o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
