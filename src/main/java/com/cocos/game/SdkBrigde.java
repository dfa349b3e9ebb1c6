/*
 * The game script's door to the Android side. Messages go to the script through the engine's
 * bridge, and the script calls the static entries below by name, with String arguments, for the
 * ads and billing jobs.
 */
package com.cocos.game;

import com.cocos.game.googlePay.GooglePayManager;
import com.cocos.game.lovin.AppLovin;
import com.cocos.lib.JsbBridge;

/**
 * Every entry is static and forwards to the AppLovin or GooglePayManager object. The script calls
 * these entries by name, so renaming one or changing its parameters breaks that call from the
 * script.
 */
public class SdkBrigde {
    /**
     * The MAX SDK's country code, set once the SDK is initialised; null until then.
     */
    public static String CountryCode = null;

    /**
     * Each AdDelegate event reaches the engine's bridge through this method, as an event name and
     * a JSON string.
     */
    public static void sendToScript(String event, String json) {
        JsbBridge.sendToScript(event, json);
    }

    //MARK: Banner
    public static void showBanner() {
        AppLovin.i().showBanner();
    }

    public static void hideBanner() {
        AppLovin.i().hideBanner();
    }

    //MARK: Interstitial
    public static boolean interstitialAvailable() {
        // This is read straight from the ads object at the moment of the call; nothing is cached
        // here.
        return AppLovin.i().interstitialAvailable();
    }

    public static void showInterstitial() {
        AppLovin.i().showInterstitial();
    }

    public static void hideInterstitial() {
        AppLovin.i().hideInterstitial();
    }

    public static void preloadInterstitial() {
        AppLovin.i().preloadInterstitial();
    }

    /**
     * It returns JSON that holds interstitial_unit_id. AdsTest expects an empty string when
     * nothing has loaded yet.
     */
    public static String getMostValuableInterstitial() {
        return AppLovin.i().getMostValuableInterstitial();
    }

    //MARK: Reward
    public static boolean rewardAvailable() {
        return AppLovin.i().rewardAvailable();
    }

    public static void showReward() {
        AppLovin.i().showReward();
    }

    public static void hideReward() {
        AppLovin.i().hideReward();
    }

    public static void preloadReward() {
        AppLovin.i().preloadReward();
    }

    /**
     * It returns JSON that holds reward_unit_id for the highest-revenue rewarded unit.
     */
    public static String getMostValuableRewardAd() {
        return AppLovin.i().getMostValuableRewardAd();
    }

    //MARK: Native
    public static void showNativeAd() {
        AppLovin.i().showNativeAd();
    }

    public static void showNativeAdByAdUnitId(String unitId) {
        // This shows the given unit without ranking. AdsTest shows that an unknown id sends
        // nativeAdFailed.
        AppLovin.i().showNativeAdByAdUnitId(unitId);
    }

    public static void hideNativeAd() {
        AppLovin.i().hideNativeAd();
    }

    /**
     * It returns JSON that holds native_unit_id for the best-ranked native unit.
     */
    public static String getMostValuableNativeAd() {
        return AppLovin.i().getMostValuableNativeAd();
    }

    /**
     * This names the unit that loaded at zero revenue. The ranking leaves that unit out, so the
     * script can only show it through showNativeAdByAdUnitId.
     */
    public static String getNativeMetaZeroValue() {
        return AppLovin.i().getNativeMetaZeroValue();
    }

    //MARK: Open
    public static void showOpenAd() {
        AppLovin.i().showOpenAd();
    }

    public static void hideOpenAd() {
        AppLovin.i().hideOpenAd();
    }

    public static boolean openAdAvailable() {
        return AppLovin.i().openAdAvailable();
    }

    /**
     * AdsTest reads false before the open-ad start deadline. After an open ad has been shown and
     * the deadline has passed, it reads true.
     */
    public static boolean openAdTimeOut() {
        return AppLovin.i().openAdTimeOut();
    }

    /**
     * It returns JSON that holds open_value; AdsTest expects 0.005 for the loaded open unit.
     */
    public static String getMostValuableOpenAd() {
        return AppLovin.i().getMostValuableOpenAd();
    }

    public static void preloadOpenAd() {
        AppLovin.i().preloadOpenAd();
    }

    //MARK: Google Play
    public static void initScript(String json) {
        // The script's JSON string is passed on unparsed.
        GooglePayManager.getInstance().initScript(json);
    }

    public static void queryProductDetails() {
        GooglePayManager.getInstance().queryProductDetails();
    }

    public static void purchaseProduct(String json) {
        GooglePayManager.getInstance().purchaseProduct(json);
    }

    public static void restorePurchases() {
        GooglePayManager.getInstance().restorePurchases();
    }

    public static void handlePurchases() {
        GooglePayManager.getInstance().handlePurchases();
    }

    public static boolean isConnectedToGooglePlay() {
        return GooglePayManager.getInstance().isConnectedToGooglePlay();
    }
}
