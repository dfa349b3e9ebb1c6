/*
 * Sets up AppLovin MAX ads for the game's activity and gives the rest of the app one place to
 * show, hide, preload and query them. init() stores the activity, applies the Facebook
 * data-processing setting, selects MAX mediation, builds the per-format ad objects and starts SDK
 * initialisation. The completion listener records the country code and starts loading. All other
 * public methods check that init() has run, then hand off to the matching ad object. Banner calls
 * are posted to the UI thread; the others run on the caller's thread.
 */
package com.cocos.game.lovin;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cocos.game.AdDelegate;
import com.cocos.game.AppActivity;
import com.cocos.game.SdkBrigde;
import com.facebook.ads.AdSettings;

/**
 * Singleton over the five ad formats. Every show, hide and availability call does nothing, or
 * returns false or an empty string, until init() has run.
 */
public class AppLovin {
    /**
     * Stays null until init(), so the banner methods can tell whether setup has happened before
     * posting work to the UI thread.
     */
    private AppActivity mActivity = null;
    private BannerAd bannerAd = null;
    private InterstitialAd interstitial = null;
    private RewardAd rewardAd = null;
    private String BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    private String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String REWARD_ID = "YOUR_REWARD_AD_UNIT_ID";
    private NativeAd nativeAd = null;
    private OpenAd openAd = null;

    private String TAG = "AppLovin";

    /**
     * The holder idiom creates the instance on the first call to i(). JVM class initialisation
     * makes that creation happen exactly once, even when several threads call i() at the same
     * time.
     */
    public static AppLovin i() {
        return AppLovin.SingletonHolder.INSTANCE;
    }

    public void init(AppActivity activity, AdDelegate delegate) {
        mActivity = activity;

        // Applied before any ad object exists, so Facebook-mediated requests made later already
        // carry this option setting.
        AdSettings.setDataProcessingOptions(new String[]{});

        // Set before initializeSdk below, so the SDK starts up in MAX mediation mode.
        AppLovinSdk.getInstance(mActivity).setMediationProvider("max");

        // The banner view is only built on its first show. The interstitial and reward units are
        // built and their APS bids requested now; they load once the SDK is initialised, as do
        // the native and app-open ads, which are set going there.
        bannerAd = new BannerAd(mActivity, delegate.getBannerId(), delegate);
        interstitial = new InterstitialAd(mActivity, delegate);
        interstitial.initialize();
        rewardAd = new RewardAd(mActivity, delegate);
        rewardAd.initialize();
        nativeAd = new NativeAd(mActivity, delegate);
        openAd = new OpenAd(mActivity, delegate);



        // This callback runs only after SDK start-up finishes. Until then SdkBrigde.CountryCode
        // keeps its previous value.
        AppLovinSdk.SdkInitializationListener listener = new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.d("AppLovinTAG", "onSdkInitialized: ");
                // Stored in a static field so other code can read the country reported by the SDK
                // configuration without holding this object.
                SdkBrigde.CountryCode = configuration.getCountryCode();
                interstitial.tryLoadAd();
                rewardAd.tryLoadAd();
                // Native and app-open ads run their initialize() only here, unlike the
                // interstitial and reward units, which are initialized before the SDK is ready.
                nativeAd.initialize();
                openAd.initialize();
            }
        };
        AppLovinSdk.initializeSdk( mActivity, listener );
    }

    //MARK: Banner
    public void showBanner() {
        // The mActivity check stops calls made before init(). The banner view is added to and
        // removed from the root layout, so the work is posted to the UI thread. The catch logs any
        // failure inside the runnable instead of letting it escape on that thread.
        if (mActivity == null) {return;}
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "showBanner run: ");
                    if (bannerAd == null) {return;}
                    bannerAd.show();
                } catch (Exception e) {
                    Log.d(TAG, "show: " + e.toString());
                }
            }
        });
    }

    /**
     * BannerAd.hide() posts its own runnable as well. Because this one already runs on the UI
     * thread, runOnUiThread executes the inner one at once.
     */
    public void hideBanner() {
        if (mActivity == null) {return;}
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "hideBanner run: ");
                    if (bannerAd == null) {return;}
                    bannerAd.hide();
                } catch (Exception e) {
                    Log.d(TAG, "hide: " + e.toString());
                }
            }
        });
    }

    //MARK: Interstitial
    public boolean interstitialAvailable() {
        // Returns false before init(), so a caller cannot tell "not ready yet" apart from "never
        // set up".
        if (interstitial == null) {return false;}
        return interstitial.available();
    }

    public void showInterstitial() {
        if (interstitial == null) {return;}
        interstitial.show();
    }

    public void hideInterstitial() {
        if (interstitial == null) {return;}
        interstitial.hide();
    }

    public void preloadInterstitial() {
        if (interstitial == null) {return;}
        interstitial.preload();
    }

    /**
     * Gives an empty string before init(); after that it returns whatever the interstitial object
     * reports.
     */
    public String getMostValuableInterstitial() {
        if (interstitial == null) {return "";}
        return interstitial.getMostValuableInterstitial();
    }

    //MARK: Reward
    public boolean rewardAvailable() {
        if (rewardAd == null) {return false;}
        return rewardAd.available();
    }

    public void showReward() {
        if (rewardAd == null) {return;}
        rewardAd.show();
    }

    public void hideReward() {
        if (rewardAd == null) {return;}
        rewardAd.hide();
    }

    public void preloadReward() {
        if (rewardAd == null) {return;}
        rewardAd.preload();
    }

    /**
     * Gives an empty string before init(), like the other getMostValuable methods.
     */
    public String getMostValuableRewardAd() {
        if (rewardAd == null) {return "";}
        return rewardAd.getMostValuableRewardAd();
    }

    //MARK: Native
    public void showNativeAd() {
        if (nativeAd == null) {return;}
        nativeAd.showNativeAd();
    }

    /**
     * The unit id is passed through unchanged, with no checking here.
     */
    public void showNativeAdByAdUnitId(String unitId) {
        if (nativeAd == null) {return;}
        nativeAd.showNativeAdByAdUnitId(unitId);
    }

    public void hideNativeAd() {
        if (nativeAd == null) {return;}
        nativeAd.hideNativeAd();
    }

    public String getMostValuableNativeAd() {
        if (nativeAd == null) {return "";}
        return nativeAd.getMostValuableNativeAd();
    }

    /**
     * Gives an empty string before init(); after that it returns the native ad object's value.
     */
    public String getNativeMetaZeroValue() {
        if (nativeAd == null) {return "";}
        return nativeAd.getNativeMetaZeroValue();
    }

    //MARK: Open
    public void showOpenAd() {
        if (openAd == null) {return;}
        openAd.show();
    }

    public void hideOpenAd() {
        if (openAd == null) {return;}
        openAd.hide();
    }

    public boolean openAdAvailable() {
        if (openAd == null) {return false;}
        return openAd.AdAvailable();
    }

    /**
     * Gives false before init(), so a caller cannot tell "not timed out" apart from "not set up".
     */
    public boolean openAdTimeOut() {
        if (openAd == null) {return false;}
        return openAd.adTimeOut();
    }

    public String getMostValuableOpenAd() {
        if (openAd == null) {return "";}
        return openAd.getMostValuableOpenAd();
    }

    public void preloadOpenAd() {
        if (openAd == null) {return;}
        openAd.preload();
    }

    /**
     * Declared abstract so it can never be instantiated; it exists only so INSTANCE is created
     * lazily.
     */
    private static abstract class SingletonHolder {
        private static final AppLovin INSTANCE = new AppLovin();
    }
}
