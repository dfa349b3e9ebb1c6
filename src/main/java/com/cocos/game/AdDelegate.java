/*
 * The game's side of every ad format: it names the unit ids that each format loads and passes each
 * ad event to the script, with the unit id, network and revenue under adUnitId, adNetwork and
 * revenue.
 */
package com.cocos.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object answers all five ad-format interfaces and keeps no state. Its getters supply the unit
 * ids, and its event methods pass straight to the script through SdkBrigde.sendToScript.
 */
public class AdDelegate implements AdBannerDelegate, AdInterstitialDelegate, AdRewardDelegate, AdNativeDelegate,
        AdOpenDelegate {

    /**
     * The three shared fields are added to o, and then o is sent. Callers pass either a new empty
     * object or one that already holds extra fields, as rewardAdComplete does with rewarded. A
     * JSONException is only printed, and the message still goes out with the fields that were put
     * before it. For example, a NaN revenue makes JSONObject.put throw after adUnitId and
     * adNetwork are in, so the script gets those two fields but no revenue.
     */
    private static void send(String event, String adUnitId, String adNetworkName, double revenue, JSONObject o) {
        try {
            o.put("adUnitId", adUnitId);
            o.put("adNetwork", adNetworkName);
            o.put("revenue", revenue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent even when a put failed, so the script always hears of the event.
        SdkBrigde.sendToScript(event, o.toString());
    }

    //MARK: Banner
    @Override
    public String getBannerId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getApsBannerId() {
        return "YOUR_APS_BANNER_SLOT_ID";
    }

    @Override
    public void bannerShow() {
        // Banner, failure, hidden and timeout events send an empty string rather than a JSON
        // object. The script therefore gets no unit, network or revenue with them.
        SdkBrigde.sendToScript("bannerShow", "");
    }

    //MARK: Interstitial
    @Override
    public String getApsInterstitialId() {
        return "YOUR_APS_INTERSTITIAL_SLOT_ID";
    }

    @Override
    public String[] getInterstitialIds() {
        // Both interstitial units load side by side. AdsTest expects the one with the higher
        // revenue, the second here, to be the one shown, whatever its place in the array.
        return new String[]{"YOUR_INTERSTITIAL_AD_UNIT_ID", "YOUR_INTERSTITIAL_AD_UNIT_ID_2"};
    }

    @Override
    public void interstitialAdFailed() {
        SdkBrigde.sendToScript("interstitialAdFailed", "");
    }

    @Override
    public void interstitialAdStart(String adUnitId, String adNetworkName, double revenue) {
        send("interstitialAdStart", adUnitId, adNetworkName, revenue, new JSONObject());
    }

    @Override
    public void interstitialAdClose(String adUnitId, String adNetworkName, double revenue) {
        send("interstitialAdClose", adUnitId, adNetworkName, revenue, new JSONObject());
    }

    //MARK: Reward
    @Override
    public String getApsRewardId() {
        return "YOUR_APS_REWARD_SLOT_ID";
    }

    @Override
    public String[] getRewardIds() {
        // The reward units are ranked the same way; AdsTest expects the second to win.
        return new String[]{"YOUR_REWARD_AD_UNIT_ID", "YOUR_REWARD_AD_UNIT_ID_2"};
    }

    @Override
    public void rewardAdFailed() {
        SdkBrigde.sendToScript("rewardAdFailed", "");
    }

    @Override
    public void rewardAdStart(String adUnitId, String adNetworkName, double revenue) {
        send("rewardAdStart", adUnitId, adNetworkName, revenue, new JSONObject());
    }

    @Override
    public void rewardAdComplete(String adUnitId, String adNetworkName, double revenue, boolean rewarded) {
        JSONObject o = new JSONObject();
        try {
            // The rewarded flag goes in before send adds the shared fields, so the message carries
            // four keys.
            o.put("rewarded", rewarded);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("rewardAdComplete", adUnitId, adNetworkName, revenue, o);
    }

    //MARK: Native
    @Override
    public String[] getNativeIds() {
        // AdsTest expects the third native unit to be the one that getNativeMetaZeroValue reports.
        return new String[]{"YOUR_NATIVE_AD_UNIT_ID", "YOUR_NATIVE_AD_UNIT_ID_2", "YOUR_NATIVE_AD_UNIT_ID_3"};
    }

    /**
     * The method names start with a capital letter, but the events the script receives start with
     * a lowercase one.
     */
    @Override
    public void NativeAdFailed() {
        SdkBrigde.sendToScript("nativeAdFailed", "");
    }

    @Override
    public void NativeAdStart(String adUnitId, String adNetworkName, double revenue) {
        send("nativeAdStart", adUnitId, adNetworkName, revenue, new JSONObject());
    }

    @Override
    public void NativeAdClose(String adUnitId, String adNetworkName, double revenue) {
        send("nativeAdClose", adUnitId, adNetworkName, revenue, new JSONObject());
    }

    //MARK: Open
    @Override
    public String getOpenUnitId() {
        // The open format has a single unit id, unlike the arrays used for the other formats.
        return "YOUR_OPEN_AD_UNIT_ID";
    }

    @Override
    public void openAdDisplayed(String adUnitId, String adNetworkName, double revenue) {
        send("openAdDisplayed", adUnitId, adNetworkName, revenue, new JSONObject());
    }

    @Override
    public void openAdHidden() {
        SdkBrigde.sendToScript("openAdHidden", "");
    }

    @Override
    public void openAdTimeout() {
        SdkBrigde.sendToScript("openAdTimeout", "");
    }
}
