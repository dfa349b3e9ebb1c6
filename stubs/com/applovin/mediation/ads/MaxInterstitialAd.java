/*
 * Stand-in for the AppLovin MAX SDK's interstitial ad (see com.applovin.impl.FullscreenAd).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.FullscreenAd;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public void showAd(Activity activity) {
        show();
    }
}
