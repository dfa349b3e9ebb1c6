/*
 * Stand-in for the AppLovin MAX SDK's banner view: a load gets the unit's fill
 * (com.applovin.impl.Mediation); a loaded banner is a solid placeholder, displayed when the view is
 * on screen.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.impl.Mediation;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** The stand-in keeps a banner until the next loadAd. */
    public void startAutoRefresh() {
    }

    public void loadAd() {
        Mediation.load(adUnitId, false, ad -> {
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, Mediation.NO_FILL);
                return;
            }
            setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            listener.onAdLoaded(ad);
            if (isAttachedToWindow()) {
                listener.onAdDisplayed(ad);
            }
        });
    }
}
