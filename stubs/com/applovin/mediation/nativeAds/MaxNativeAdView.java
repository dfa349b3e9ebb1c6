/*
 * Stand-in for the AppLovin MAX SDK's native ad view: holds the game's layout, shows the loaded
 * ad's network as its title, and counts one paid impression per ad once it is on screen.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private MaxNativeAdLoader loader;
    private MaxAd ad;
    private MaxAd paid;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        addView(binder.mainView);
    }

    void render(MaxNativeAdLoader loader, MaxAd ad) {
        this.loader = loader;
        this.ad = ad;
        ((TextView) findViewById(binder.titleTextViewId)).setText(ad.getNetworkName());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && ad != paid) {
            paid = ad;
            loader.onImpression(ad);
        }
    }
}
