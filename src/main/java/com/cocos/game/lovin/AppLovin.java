package com.cocos.game.lovin;

import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cocos.game.AdDelegate;
import com.cocos.game.AppActivity;
import com.facebook.ads.AdSettings;

/**
 * Singleton over the three ad formats. Every show, hide and availability call does nothing, or
 * returns false, until init() has run.
 */
public class AppLovin {
    private AppActivity mActivity = null;
    private BannerAd bannerAd = null;
    private InterstitialAd interstitial = null;
    private RewardAd rewardAd = null;
    private String BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    private String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String REWARD_ID = "YOUR_REWARD_AD_UNIT_ID";

    private String TAG = "AppLovin";

    /**
     * Holder idiom: the instance is created on the first call, and the JVM's class initialisation
     * makes that thread-safe.
     */
    public static AppLovin i() {
        return AppLovin.SingletonHolder.INSTANCE;
    }

    public void init(AppActivity activity, AdDelegate delegate) {
        mActivity = activity;

        AdSettings.setDataProcessingOptions(new String[]{});

        // The mediation provider is set before initializeSdk below.
        AppLovinSdk.getInstance(mActivity).setMediationProvider("max");

        // The banner view is only built on its first show. The interstitial and reward
        // constructors start loading straight away, before initializeSdk is called.
        bannerAd = new BannerAd(mActivity, BANNER_ID, delegate);
        interstitial = new InterstitialAd(mActivity, INTERSTITIAL_ID, delegate);
        rewardAd = new RewardAd(mActivity,REWARD_ID, delegate);



        AppLovinSdk.SdkInitializationListener listener = new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.d("AppLovinTAG", "onSdkInitialized: ");
            }
        };
        AppLovinSdk.initializeSdk( mActivity, listener );
    }

    //MARK: Banner
    public void showBanner() {
        // The banner adds and removes views, so the work is posted to the UI thread. Exceptions
        // are only logged.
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

    public void hideBanner() {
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
        if (interstitial == null) {return false;}
        return interstitial.available();
    }

    /**
     * Unlike the banner calls, this runs on the caller's thread.
     */
    public void showInterstitial() {
        if (interstitial == null) {return;}
        interstitial.show();
    }

    public void hideInterstitial() {
        if (interstitial == null) {return;}
        interstitial.hide();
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

    private static abstract class SingletonHolder {
        private static final AppLovin INSTANCE = new AppLovin();
    }
}
