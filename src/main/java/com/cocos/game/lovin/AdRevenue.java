/*
 * Sends revenue and lifecycle data for AppLovin MAX ads to several analytics services and to the
 * game script. reportRevenue is the public entry point: it reads the revenue, ad unit id and
 * network from a MaxAd, then feeds Firebase, AppsFlyer, Facebook and finally the script bridge,
 * always in that order. Each protected _report method builds one flat JSON object and sends it as
 * a named event through ThinkingAnalytics, so subclasses call these at request, load, load
 * failure, click, price and cache-clear points. Every JSON method catches and prints
 * JSONException, so a bad value drops only that one event and never fails the caller. Events that
 * carry a country read the shared static SdkBrigde.CountryCode at the moment of the call.
 */
package com.cocos.game.lovin;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.cocos.game.AppActivity;
import com.cocos.game.AppsFlyerActivity;
import com.cocos.game.FBAnalytices;
import com.cocos.game.FireBaseAnalytices;
import com.cocos.game.SdkBrigde;
import com.cocos.game.ThinkingAnalytics;
import com.cocos.game.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRevenue {
    protected AppActivity mActivity;

    /**
     * Converts the numeric ad type to a name via Utils.convertAdTypeToName, then passes that name
     * and the whole MaxAd to the AppsFlyer singleton.
     */
    private void appsFlyerAdRevenue(@NonNull final MaxAd ad, @NonNull int adType) {
        String adTypeName = Utils.convertAdTypeToName(adType);
        AppsFlyerActivity.getInstance().logAdRevenue(ad, adTypeName);
    }

    /**
     * Sends the same revenue under ten Firebase event names: plain copies under
     * ad_impression_revenue and ad_impression, then copies scaled to 90, 80, 70 and 60 percent.
     * For a revenue of 0.002, ad_impression90 gets 0.0018. The arithmetic unboxes the Double, so a
     * null revenue throws NullPointerException no later than the first scaled value.
     */
    private void reportFireBase(@NonNull Double revenue, @NonNull String adUnitID) {
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression_revenue", revenue, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression", revenue, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression90", revenue * 0.9, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression80", revenue * 0.8, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression70", revenue * 0.7, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression60", revenue * 0.6, adUnitID);

        // These four multiply instead of scaling down, so a revenue of 0.002 becomes 0.2, 0.4, 1.0
        // and 2.0.
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression100", revenue * 100, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression200", revenue * 200, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression500", revenue * 500, adUnitID);
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression1000", revenue * 1000, adUnitID);
    }

    /**
     * Passes only the revenue to the Facebook wrapper; because the parameter is a primitive
     * double, a null Double from the caller fails here when it is unboxed.
     */
    private void fbAdImpressions(double revenue) {
        FBAnalytices.shared().reportAdImpressions(revenue);
    }

    /**
     * Packs the revenue, unit id, numeric ad format and network into a JSON string and posts it to
     * the script side as an adPrice message.
     */
    private void dispatchRevenueToScript(Double priceValue, String unitId, String networkName, int adFormat) {
        JSONObject o = new JSONObject();
        try {
            o.put("revenue", priceValue);
            o.put("adUnitId", unitId);
            o.put("adType", adFormat);
            o.put("adNetwork", networkName);
            // Runs only if every put succeeded; org.json rejects NaN or infinite numbers with
            // JSONException, and in that case no message reaches the script.
            SdkBrigde.sendToScript("adPrice", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a paid impression. The order is fixed: Firebase, AppsFlyer, Facebook, then
     * the script. An unchecked exception from one reporter skips every later one, including the
     * script message.
     */
    public void reportRevenue(@NonNull MaxAd ad, int adFormat) {
        // getRevenue returns a primitive double, which is boxed here once and reused, so all four
        // reporters see the same value.
        Double priceValue = ad.getRevenue();
        String unitId = ad.getAdUnitId();
        String networkName = ad.getNetworkName();
        this.reportFireBase(priceValue, unitId);
        this.appsFlyerAdRevenue(ad, adFormat);
        this.fbAdImpressions(priceValue);
        this.dispatchRevenueToScript(priceValue, unitId, networkName, adFormat);
    }

    /**
     * Builds the Max_sdk_postbacks event from the ad's unit id, network and revenue, with the
     * currency always set to the literal USD. The adType argument is stored under ad_format and
     * adFormat under AdFormat.
     */
    protected void _reportMaxAdPostbacks(String adType, MaxAd ad, String adFormat) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_format",                  adType);
            o.put("ad_unit_id",                 ad.getAdUnitId());
            o.put("ad_source",                  ad.getNetworkName());
            o.put("value",                      ad.getRevenue());
            o.put("currency",                   "USD");
            o.put("AdFormat",                   adFormat);
            // The static country code is read on each call, and org.json removes a key whose value
            // is null, so an unset code leaves max_country_code out of the event.
            o.put("max_country_code",           SdkBrigde.CountryCode);
            ThinkingAnalytics.reportEvent("Max_sdk_postbacks", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a click as CK_Click_ads with only the format, unit id and network; no revenue or
     * country is attached.
     */
    protected void _reportClickShowAd(String adType, MaxAd ad) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_format",                  adType);
            o.put("ad_unit_id",                 ad.getAdUnitId());
            o.put("ad_source",                  ad.getNetworkName());
            ThinkingAnalytics.reportEvent("CK_Click_ads", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes plain values instead of a MaxAd, so a cleared cached ad can be reported without the ad
     * object. Keys go out exactly as written, including Status with a capital S where other events
     * use lowercase status.
     */
    protected void _reportClearCacheAd(String adType, String adUnitId, String adSource, double value) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_format",                  adType);
            o.put("ad_unit_id",                 adUnitId);
            o.put("ad_source",                  adSource);
            o.put("Status",                     "True");
            o.put("value",                      value);
            o.put("currency",                   "USD");
            ThinkingAnalytics.reportEvent("CK_ClearCache", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as the Max_sdk_postbacks event, plus status True, under the name
     * CK_Ads_GetPrice.
     */
    protected void _reportAdGetPrice(String adType, MaxAd ad, String adFormat) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_format",                  adType);
            o.put("ad_unit_id",                 ad.getAdUnitId());
            o.put("ad_source",                  ad.getNetworkName());
            o.put("status",                     "True");
            o.put("value",                      ad.getRevenue());
            o.put("currency",                   "USD");
            o.put("AdFormat",                   adFormat);
            o.put("max_country_code",           SdkBrigde.CountryCode);
            ThinkingAnalytics.reportEvent("CK_Ads_GetPrice", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a load failure as CK_Ad_Response, the same event name used for a successful load;
     * status False, ad_progress LoadFail and a revenue of 0.0 tell the two apart. The adFormat
     * argument fills ad_type and adType fills ad_format.
     */
    protected void _reportEventLoadAdFailed(String adFormat, String adType, String unitId, MaxError err, String adNameFormat, long orignalTime) {
        // Only the numeric error code is kept, converted to a string; err must not be null, or
        // getCode throws before any event is built.
        String errMsg = String.valueOf(err.getCode());
        JSONObject o = new JSONObject();
        try {
            o.put("ad_type",                    adFormat);
            o.put("mediation_network",          "max");
            o.put("ad_format",                  adType);
            o.put("ad_unit_id",                 unitId);
            o.put("error_msg",                  errMsg);
            o.put("status",                     "False");
            o.put("max_country_code",           SdkBrigde.CountryCode);
            o.put("AdFormat",                   adNameFormat);
            // Long integer division truncates, so 2750 becomes 2 and anything below 1000 becomes
            // 0.
            o.put("Ads_Duration",              orignalTime / 1000);
            o.put("ad_progress",               "LoadFail");
            o.put("ad_revenue",                 0.0D);
            ThinkingAnalytics.reportEvent("CK_Ad_Response", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success counterpart of the failure report: same event name, status True, ad_progress Load,
     * with the network and revenue taken from the loaded ad.
     */
    protected void _reportEventLoadAdSucc(String adFormat, String adType, MaxAd ad, String adNameFormat, long orignalTime) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_type",                    adFormat);
            o.put("mediation_network",          "max");
            o.put("ad_format",                  adType);
            o.put("ad_unit_id",                 ad.getAdUnitId());
            o.put("status",                     "True");
            o.put("ad_source",                  ad.getNetworkName());
            o.put("value",                      ad.getRevenue());
            o.put("currency",                   "USD");
            o.put("max_country_code",           SdkBrigde.CountryCode);
            o.put("AdFormat",                   adNameFormat);
            o.put("Ads_Duration",              orignalTime / 1000);
            o.put("ad_progress",               "Load");
            // Revenue is written under both value and ad_revenue; the failure event sets only
            // ad_revenue, to 0.0.
            o.put("ad_revenue",                 ad.getRevenue());
            ThinkingAnalytics.reportEvent("CK_Ad_Response", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a load request as CK_Ad_Request with only identifying fields, taking a plain unit id
     * instead of a MaxAd.
     */
    protected void _reportEventloadAd(String adFormat, String adType, String unitId, String adNameFormat) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_type",                    adFormat);
            o.put("mediation_network",          "max");
            o.put("ad_format",                  adType);
            o.put("ad_unit_id",                 unitId);
            o.put("AdFormat",                   adNameFormat);
            o.put("max_country_code",           SdkBrigde.CountryCode);
            ThinkingAnalytics.reportEvent("CK_Ad_Request", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload of the postback report that adds ad_aspectratio. The float is widened to double
     * when stored, so 0.1f appears as 0.10000000149011612.
     */
    protected void _reportMaxAdPostbacks(String adType, MaxAd ad, String adFormat, float aspectRatio) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_format", adType);
            o.put("ad_unit_id", ad.getAdUnitId());
            o.put("ad_source", ad.getNetworkName());
            o.put("value", ad.getRevenue());
            o.put("currency", "USD");
            o.put("AdFormat", adFormat);
            o.put("max_country_code", SdkBrigde.CountryCode);
            o.put("ad_aspectratio", aspectRatio);
            ThinkingAnalytics.reportEvent("Max_sdk_postbacks", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload of the price report that also stores ad_aspectratio; the other keys and the event
     * name are unchanged.
     */
    protected void _reportAdGetPrice(String adType, MaxAd ad, String adFormat, float aspectRatio) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_format", adType);
            o.put("ad_unit_id", ad.getAdUnitId());
            o.put("ad_source", ad.getNetworkName());
            o.put("status", "True");
            o.put("value", ad.getRevenue());
            o.put("currency", "USD");
            o.put("AdFormat", adFormat);
            o.put("max_country_code", SdkBrigde.CountryCode);
            o.put("ad_aspectratio", aspectRatio);
            ThinkingAnalytics.reportEvent("CK_Ads_GetPrice", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload of the load-success report that adds ad_aspectratio after the same thirteen keys,
     * under the same CK_Ad_Response event.
     */
    protected void _reportEventLoadAdSucc(String adFormat, String adType, MaxAd ad, String adNameFormat, long orignalTime, float aspectRatio) {
        JSONObject o = new JSONObject();
        try {
            o.put("ad_type", adFormat);
            o.put("mediation_network", "max");
            o.put("ad_format", adType);
            o.put("ad_unit_id", ad.getAdUnitId());
            o.put("status", "True");
            o.put("ad_source", ad.getNetworkName());
            o.put("value", ad.getRevenue());
            o.put("currency", "USD");
            o.put("max_country_code", SdkBrigde.CountryCode);
            o.put("AdFormat", adNameFormat);
            o.put("Ads_Duration", orignalTime / 1000);
            o.put("ad_progress", "Load");
            o.put("ad_revenue", ad.getRevenue());
            o.put("ad_aspectratio", aspectRatio);
            ThinkingAnalytics.reportEvent("CK_Ad_Response", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
