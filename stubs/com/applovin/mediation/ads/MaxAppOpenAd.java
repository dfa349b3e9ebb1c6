/*
 * Stand-in for the AppLovin MAX SDK's app-open ad (see com.applovin.impl.FullscreenAd).
 */
package com.applovin.mediation.ads;

import com.applovin.impl.FullscreenAd;

public class MaxAppOpenAd extends FullscreenAd {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /** The stand-in never retries a load by itself. */
    public void setExtraParameter(String key, String value) {
    }

    public void showAd() {
        show();
    }
}
