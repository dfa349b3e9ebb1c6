/*
 * Loads and shows a single MAX app-open ad under a fixed deadline. initialize creates the ad,
 * starts the first load and schedules timeout() on the main thread 5 seconds later, or 10 when
 * Utils.LOG_ENABLE is set. show marks a show as requested and displays at once if the ad is ready;
 * otherwise onAdLoaded displays it when the load arrives, unless the deadline has passed. After
 * the deadline, show only reports a timeout to the delegate. Load retries and the hide callback
 * depend on the _beShow request flag.
 */
package com.cocos.game.lovin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.AdOpenDelegate;
import com.cocos.game.AppActivity;
import com.cocos.game.Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAd extends AdRevenue implements MaxAdListener, MaxAdRevenueListener {
    private static final String AdFormat = "Appopen";
    private static final String AD_TYPE = "Open ads";
    private static final String AD_FORMAT = "Open ads";
    private String TAG = "AppLovinOpenAd";
    private AdOpenDelegate delegate = null;
    private MaxAppOpenAd appOpenAd;
    private int retryAttempt = 0;
    private boolean _beShow = false;
    /**
     * Set once by timeout() and never cleared in this class, so the deadline holds for the
     * object's lifetime.
     */
    private boolean _beTimeout = false;
    /**
     * True from a successful load until a display or load failure during a requested show;
     * getMostValuableOpenAd requires it.
     */
    private boolean _beLoaded = false;
    private boolean _displayed = false;
    private String adUnitId = "";
    private double currMaxAdRevenue = -1;
    private String adNetwork = "";
    private long adLoadStartTime = 0;

    public OpenAd(AppActivity activity, AdOpenDelegate delegate) {
        super();
        Log.d("AppLovinOpenAd", "OpenAd");
        this.delegate = delegate;
        this.mActivity = activity;
    }

    private void requestLoadAd() {
        appOpenAd.loadAd();
        // 记录加载开始时间
        adLoadStartTime = System.currentTimeMillis();
        _reportEventloadAd(AD_TYPE, AD_FORMAT, delegate.getOpenUnitId(), AdFormat);
    }

    /**
     * Reports ready only when the ad exists, the SDK reports itself initialized and the ad itself
     * is ready.
     */
    public boolean AdAvailable() {
        Log.d(TAG, "AdAvailable");
        if (appOpenAd == null) {
            return false;
        }

        if (!AppLovinSdk.getInstance(mActivity).isInitialized()) {
            return false;
        }

        return appOpenAd.isReady();
    }

    public boolean adTimeOut() {
        return _beTimeout;
    }

    /**
     * Returns the loaded ad's unit id, network and revenue as JSON, or an empty string when no
     * loaded, ready ad exists or the JSON build fails.
     */
    public String getMostValuableOpenAd() {
        if (appOpenAd == null) {
            return "";
        }

        if (!appOpenAd.isReady()) {
            return "";
        }

        if (!_beLoaded) {
            return "";
        }

        // Create a new JSON object
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("open_unit_id", adUnitId);
            jsonObj.put("open_source", adNetwork);
            jsonObj.put("open_value", currMaxAdRevenue);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonObj.toString();
    }

    void hide() {
        Log.d(TAG, "hide");
        _beShow = false;
    }

    public void initialize() {
        Log.d(TAG, "initialize");
        adUnitId = delegate.getOpenUnitId();
        appOpenAd = new MaxAppOpenAd(adUnitId);
        appOpenAd.setListener(this);
        appOpenAd.setRevenueListener(this);
        // For this one literal unit id, the extra parameter turns off automatic retries.
        if (adUnitId.equals("YOUR_OPEN_AD_UNIT_ID")) {
            appOpenAd.setExtraParameter("disable_auto_retries", "true");
        }
        requestLoadAd();

        // With LOG_ENABLE off, timeout() runs 5000 ms after the first load request; with it on,
        // 10000 ms.
        long timeoutSec = 5;
        if (Utils.LOG_ENABLE) {
            timeoutSec = 10;
        }
        long timeout = TimeUnit.SECONDS.toMillis(timeoutSec);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                timeout();
            }
        }, timeout);
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
        Log.d(TAG, "onAdClicked");
        _reportClickShowAd(AD_FORMAT, ad);
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        Log.d(TAG, "onAdDisplayFailed");

        // Only during a requested show is the ad marked not loaded and reloaded, immediately
        // rather than after a delay.
        if (!_beShow) {
            return;
        }

        _beLoaded = false;
        requestLoadAd();
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        Log.d(TAG, "onAdDisplayed");
        _displayed = true;
        delegate.openAdDisplayed(ad.getAdUnitId(), ad.getNetworkName(), ad.getRevenue());
        _reportAdGetPrice(AD_FORMAT, ad, AdFormat);
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        Log.d(TAG, "onAdHidden");
        // The hide callback reaches the delegate only for shows requested through show().
        if (_beShow) {
            delegate.openAdHidden();
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        Log.d(TAG, "onAdLoadFailed");

        // 计算加载时长
        long loadDuration = System.currentTimeMillis() - adLoadStartTime;
        _reportEventLoadAdFailed(AD_TYPE, AD_FORMAT, delegate.getOpenUnitId(), error, AdFormat, loadDuration);
        retryAttempt++;

        // The failure is always reported, but retries happen only while a show is requested: each
        // failure then schedules another load one second later on the main thread.
        if (!_beShow) {
            return;
        }

        _beLoaded = false;

        long delayMillis = TimeUnit.SECONDS.toMillis(1);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLoadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdLoaded(@NonNull final MaxAd ad) {
        Log.d(TAG, "onAdLoaded");
        retryAttempt = 0;
        _beLoaded = true;
        adNetwork = ad.getNetworkName();
        currMaxAdRevenue = ad.getRevenue();
        // 计算加载时长
        long loadDuration = System.currentTimeMillis() - adLoadStartTime;
        // 上报加载成功事件
        _reportEventLoadAdSucc(AD_TYPE, AD_FORMAT, ad, AdFormat, loadDuration);

        // A show requested before the load completed is fulfilled here unless the deadline has
        // passed; a load arriving after the timeout is kept but not shown.
        if (_beShow) {
            if (appOpenAd != null && !_beTimeout) {
                appOpenAd.showAd();
            }
        }
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd impressionData) {
        Log.d(TAG, "onAdRevenuePaid");
        reportRevenue(impressionData, 5);
        _reportMaxAdPostbacks(AD_FORMAT, impressionData, AdFormat);
    }

    public void preload() {
        if (retryAttempt > 2) {
            requestLoadAd();
        }
    }

    void show() {
        Log.d(TAG, "show");
        if (_beTimeout) {
            Log.d(TAG, "show timeout");
            delegate.openAdTimeout();
            return;
        }

        if (_beShow) {
            return;
        }

        // _beShow is set before the null and SDK checks so that, if the ad isn't ready yet,
        // onAdLoaded shows it once it loads.
        _beShow = true;

        if (appOpenAd == null) {
            return;
        }

        if (!AppLovinSdk.getInstance(mActivity).isInitialized()) {
            return;
        }

        if (appOpenAd.isReady()) {
            appOpenAd.showAd();
        }
    }

    void timeout() {
        Log.d(TAG, "timeout");
        _beTimeout = true;
        // Example: show at 2 s with no load by 5 s calls openAdTimeout. A load at 3 s instead
        // shows the ad then, and this call stays silent. With no show requested, only the flag is
        // set.
        if (!_beLoaded && !_displayed && _beShow) {
            delegate.openAdTimeout();
        }
    }
}
