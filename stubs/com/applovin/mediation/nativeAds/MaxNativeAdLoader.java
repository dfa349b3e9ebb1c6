/*
 * Stand-in for the AppLovin MAX SDK's native ad loader: a load gets the unit's fill
 * (com.applovin.impl.Mediation) and renders it into the given view.
 */
package com.applovin.mediation.nativeAds;

import com.applovin.impl.Mediation;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd(MaxNativeAdView view) {
        Mediation.load(adUnitId, true, ad -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onNativeAdLoadFailed(adUnitId, Mediation.NO_FILL);
            } else {
                view.render(this, ad);
                listener.onNativeAdLoaded(view, ad);
            }
        });
    }

    void onImpression(MaxAd ad) {
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    /** The stand-in's ads hold nothing to free. */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
