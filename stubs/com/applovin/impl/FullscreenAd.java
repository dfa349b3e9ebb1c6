/*
 * Stand-in for what the AppLovin MAX SDK's full-screen ads share: a load gets the unit's fill
 * (Mediation), and a shown ad is displayed, paid, rewarded where it is a rewarded ad, then closed.
 * While one full-screen ad is on its way to the screen, showing another fails to display.
 */
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public abstract class FullscreenAd {
    private static final MaxError ALREADY_SHOWING = new MaxError(-23, "Another full-screen ad is showing");
    /** The display and close of the last shown ad; it is on screen while this is still queued. */
    private static Runnable onScreen;

    private final String adUnitId;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    protected FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Bids from other sources are not taken by the stand-in. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        Mediation.load(adUnitId, false, ad -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, Mediation.NO_FILL);
            } else {
                loaded = ad;
                listener.onAdLoaded(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loaded = null;
    }

    protected void show() {
        final MaxAd ad = loaded;
        if (ad == null) {
            return;
        }
        if (onScreen != null && Mediation.MAIN.hasCallbacks(onScreen)) {
            Mediation.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, ALREADY_SHOWING);
                }
            });
            return;
        }
        loaded = null;
        onScreen = () -> {
            if (listener == null) {
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onWatched(ad);
            listener.onAdHidden(ad);
        };
        Mediation.post(onScreen);
    }

    /** Called between the payment and the close of a shown ad. */
    protected void onWatched(MaxAd ad) {
    }
}
