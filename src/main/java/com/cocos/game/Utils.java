/*
 * Shared helpers of the game's Android side: the debug log switch, ad type names, Bundle values
 * by type, and the flat JSON maps that the script sends and receives.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Off in a release build: debug logs stay quiet and the ads keep their release timings.
     */
    public static final boolean LOG_ENABLE = false;

    public static void logDebug(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    /**
     * The numbers are those the ad formats pass to AdRevenue.reportRevenue.
     */
    public static String convertAdTypeToName(int adType) {
        switch (adType) {
            case 1:
                return "banner";
            case 2:
                return "interstitial";
            case 3:
                return "rewarded";
            case 4:
                return "native";
            case 5:
                return "app_open";
            default:
                return "unknown";
        }
    }

    /**
     * Puts the value under its own type; any other value goes in as its string form.
     */
    public static void setBundleValue(Bundle bundle, String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else {
            bundle.putString(key, String.valueOf(value));
        }
    }

    /**
     * Each top-level key with its value's string form; malformed JSON gives an empty map.
     */
    public static Map<String, String> ParseJsonParam(String jsonParam) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getMapValue(Map<String, String> map, String key, String defaultValue) {
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public static JSONObject CreateJsonObjectByMap(HashMap<String, String> map) {
        return new JSONObject(map);
    }
}
