/*
 * Manages one bottom-anchored MAX banner view. show() marks the banner as wanted. The first time,
 * it builds the view; on later calls it re-adds the kept view. Either way it then requests a load.
 * The view starts transparent and becomes opaque only when a load completes while the banner is
 * still wanted. hide() clears the flag and detaches the view but keeps it for the next show(). A
 * failed load triggers another loadAd one second later.
 */
package com.cocos.game.lovin;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos.game.AdBannerDelegate;
import com.cocos.game.AppActivity;

import java.util.concurrent.TimeUnit;

public class BannerAd implements MaxAdViewAdListener {

    private AppActivity mActivity;
    /**
     * Null until the first show(). After hide() it is kept, so later shows reuse the same view.
     */
    private MaxAdView _adView = null;
    private String TAG = "AppLovinBanner";
    private AdBannerDelegate delegate;
    private String _mAdId;
    private int retryAttempt = 0;
    /**
     * True from show() until hide(). While true, onAdLoaded makes the view visible and
     * onAdDisplayed notifies the delegate.
     */
    private boolean _beShow = false;

    public BannerAd(AppActivity activity, String adId, AdBannerDelegate del) {
        mActivity = activity;
        delegate = del;
        _mAdId = adId;
    }

    void create() {
        _adView = new MaxAdView( _mAdId, mActivity );
        _adView.setListener( this );

        // Stretch to the width of the screen
        boolean isTablet = AppLovinSdkUtils.isTablet(mActivity);
        // Example: a phone banner is 50dp, which is 100px at a density of 2.0; a tablet banner is
        // 90dp.
        int heightDp = isTablet ? 90 : 50;
        int heightPx = AppLovinSdkUtils.dpToPx(mActivity, heightDp);

        _adView.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, heightPx, Gravity.BOTTOM ) );

        // Alpha 0 keeps the view invisible until onAdLoaded sets it to 1.
        _adView.setAlpha(0);
        _adView.startAutoRefresh();
        // create() adds the view itself, so show() re-adds it only in its else branch and never
        // attaches it twice.
        mActivity.getRootLayout().addView(_adView);
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        Log.d(TAG, "onAdDisplayed: ");
        if (_beShow) {
            delegate.bannerShow();
        }
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        Log.d(TAG, "onAdHidden: ");
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
        Log.d(TAG, "onAdClicked: ");
    }

    @Override
    public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed: ");
        retryAttempt++;
        // The delay is fixed at one second whatever retryAttempt is, so repeated failures keep
        // retrying every second.
        long delayMillis = TimeUnit.SECONDS.toMillis( 1 );

        // new Handler() uses the looper of the thread that delivers this callback.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                _adView.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed: ");
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        Log.d(TAG, "onAdLoaded: " + _beShow + (_adView == null));
        // If a load finishes after hide(), the view is left at its current alpha and is not made
        // visible.
        if (_beShow && _adView != null) {
            _adView.setAlpha(1);
        }

        Log.d(TAG, "onAdLoaded: ");
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        Log.d(TAG, "onAdExpanded: ");}

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Log.d(TAG, "onAdCollapsed: ");}

    void show() {
        // A second show() while the banner is already showing returns early. Otherwise addView
        // would be called on a view that already has a parent.
        if (_beShow) {return;}
        _beShow = true;
        if (_adView == null) {
            create();
        } else {
            mActivity.getRootLayout().addView(_adView);
        }

        _adView.loadAd();
    }

    /**
     * Alpha is not reset here. Once a load has made the view opaque, a later show() displays the
     * old banner right away, before the new load finishes.
     */
    void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    _beShow = false;
                    if (_adView != null) {
                        mActivity.getRootLayout().removeView(_adView);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "show: " + e.toString());
                }
            }
        });
    }

}
