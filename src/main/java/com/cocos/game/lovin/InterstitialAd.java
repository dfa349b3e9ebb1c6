/*
 * Picks and shows the highest-revenue interstitial among several MAX ad units. Each unit is
 * wrapped in an InterstitialUnit and kept in a map keyed by unit id. initialize builds the units
 * and sends one APS bid request. The request's result, success or error, is attached to every
 * unit's ad as a local extra parameter. Loading starts only once both that callback has arrived
 * and tryLoadAd has been called, in either order. show compares ready units with pickHigher, whose
 * win/loss marks later decide in reloadIfNeeded whether a unit is kept, reloaded, or destroyed and
 * rebuilt; unit callbacks drive the shared _beShow flag and the delegate events.
 */
package com.cocos.game.lovin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cocos.game.AdInterstitialDelegate;
import com.cocos.game.AppActivity;
import com.cocos.game.ThinkingAnalytics;
import com.cocos.game.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd {
    private static final String AdFormat = "Inter";
    private static final String AD_TYPE = "interstitial";
    private static final String AD_FORMAT = "Interstitial";
    private String TAG = "AppLovinInterstitialAd";
    protected AdInterstitialDelegate delegate = null;
    protected AppActivity mActivity;
    /**
     * _beShow is set only when show hands an ad to a unit, and cleared on hide, the hidden event
     * or onFailedEvent; while it is set, further show calls are ignored and display callbacks are
     * forwarded to the delegate.
     */
    private boolean _beShow = false;
    private boolean _beInited = false;
    /**
     * _canLoad (set by tryLoadAd) and _amazonInited (set by either APS callback) must both be true
     * before loadInterstitialAd loads anything.
     */
    private boolean _canLoad = false;

    private boolean _amazonInited = false;

    private final Map<String, InterstitialUnit> interstitials = new HashMap<>();

    public InterstitialAd(AppActivity activity, AdInterstitialDelegate delegate) {
        super();
        this.mActivity = activity;
        this.delegate = delegate;
    }

    private void createUnitAds(String[] ids) {
        for (String adUnitId : ids) {
            InterstitialUnit unit = new InterstitialUnit(adUnitId, mActivity, delegate);
            interstitials.put(adUnitId, unit);
        }
    }

    private void loadAllUnitAds() {
        for (Map.Entry<String, InterstitialUnit> entry : interstitials.entrySet()) {
            InterstitialUnit unit = entry.getValue();
            unit.reloadIfNeeded();
        }
    }

    /**
     * True when at least one unit's ad reports ready; the loop keeps scanning after the first hit,
     * but the result is the same.
     */
    boolean available() {
        boolean ready = false;
        for (Map.Entry<String, InterstitialUnit> entry : interstitials.entrySet()) {
            InterstitialUnit unit = entry.getValue();
            if (unit.isAdReady()) ready = true;
        }
        return ready;
    }

    /**
     * Units are built before the APS request so the callback finds every unit's ad to attach the
     * response or error to; both callbacks then end the same way, marking APS done and trying the
     * load gate.
     */
    void create() {
        createUnitAds(this.delegate.getInterstitialIds());
        DTBAdRequest adLoader = new DTBAdRequest(mActivity.getApplicationContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        DTBAdSize.DTBInterstitialAdSize interstitialSizes = new DTBAdSize.DTBInterstitialAdSize(this.delegate.getApsInterstitialId());
        adLoader.setSizes(interstitialSizes);

        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                for (Map.Entry<String, InterstitialUnit> entry : interstitials.entrySet()) {
                    InterstitialUnit unit = entry.getValue();
                    MaxInterstitialAd ad = unit.getAd();
                    if (ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_error", adError);
                    }
                }
                _amazonInited = true;
                loadInterstitialAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                for (Map.Entry<String, InterstitialUnit> entry : interstitials.entrySet()) {
                    InterstitialUnit unit = entry.getValue();
                    MaxInterstitialAd ad = unit.getAd();
                    if (ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    }
                }
                _amazonInited = true;
                loadInterstitialAd();
            }
        });
    }

    /**
     * Reports the ready unit with the highest stored adRevenue as JSON, without the win/loss
     * marking that show does. With ready units at 0.4 and 0.9 it returns the 0.9 unit's id,
     * network and value; on equal revenue the unit met first in HashMap order stays, since the
     * test is strictly greater.
     */
    public String getMostValuableInterstitial() {
        InterstitialUnit mostValuableUnit = null;
        for (Map.Entry<String, InterstitialUnit> entry : interstitials.entrySet()) {
            InterstitialUnit unit = entry.getValue();
            if (unit.isAdReady()) {
                if (mostValuableUnit == null) {
                    mostValuableUnit = unit;
                } else {
                    if (unit.adRevenue > mostValuableUnit.adRevenue) {
                        mostValuableUnit = unit;
                    }
                }
            }
        }
        // With nothing ready, loads are started on all units and an empty string is returned, the
        // same result as when building the JSON fails.
        if (mostValuableUnit == null) {
            loadAllUnitAds();
            return "";
        }

        // Create a new JSON object
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("interstitial_unit_id", mostValuableUnit.unitId);
            jsonObj.put("interstitial_source", mostValuableUnit.networkName);
            jsonObj.put("interstitial_value", mostValuableUnit.adRevenue);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jsonObj.toString();
    }

    void hide() {
        _beShow = false;
    }

    void initialize() {
        _beInited = true;
        create();
    }

    void loadInterstitialAd() {
        if (!(_canLoad && _amazonInited)) {
            return;
        }
        loadAllUnitAds();
    }

    /**
     * Tells the delegate that the show failed, then clears the pending flag so the next show can
     * run.
     */
    void onFailedEvent() {
        delegate.interstitialAdFailed();
        _beShow = false;
    }

    /**
     * Reached from any unit's onAdHidden. Clearing _beShow and reloading all units before
     * notifying the delegate means the shown unit, now not ready or flagged isWinner by pickHigher,
     * is already being requested again when the close is reported.
     */
    public void onHiddeEvent(MaxAd ad) {
        Log.d(TAG, "onAdHidden: ");
        _beShow = false;
        loadAllUnitAds();
        delegate.interstitialAdClose(ad.getAdUnitId(), ad.getNetworkName(), ad.getRevenue());
    }

    /**
     * Each unit's preload acts only if its load retries stopped after two consecutive failures.
     */
    void preload() {
        for (Map.Entry<String, InterstitialUnit> entry : interstitials.entrySet()) {
            InterstitialUnit unit = entry.getValue();
            unit.preload();
        }
    }

    /**
     * A repeat call while an ad is showing does nothing; a call before initialize goes straight to
     * onFailedEvent.
     */
    void show() {
        if (_beShow) {
            return;
        }
        if (!_beInited) {
            onFailedEvent();
            return;
        }

        // Folds the ready units through pickHigher, so every comparison updates win/loss marks.
        // Example: ready units A at 0.5 and B at 0.8 give B; A's lostCount becomes 1 and B is
        // flagged isWinner, so after B is hidden it is reset and reloaded.
        InterstitialUnit mostValuableUnit = null;
        for (Map.Entry<String, InterstitialUnit> entry : interstitials.entrySet()) {
            InterstitialUnit unit = entry.getValue();
            if (unit.isAdReady()) {
                if (mostValuableUnit == null) {
                    mostValuableUnit = unit;
                } else {
                    mostValuableUnit = mostValuableUnit.pickHigher(unit);
                }
            }
        }
        if (mostValuableUnit != null) {
            // _beShow is set before tryShow so that onAdDisplayed forwards the start event to the
            // delegate.
            _beShow = true;
            mostValuableUnit.tryShow();
        } else {
            // No unit is ready, so loads are started to let a later show succeed.
            loadAllUnitAds();
            onFailedEvent();
        }
    }

    /**
     * Opens the load gate; if the APS callback already arrived, loading starts now, otherwise the
     * callback starts it.
     */
    void tryLoadAd() {
        Log.d(TAG, "tryLoadAd.");
        if (!_canLoad) {
            _canLoad = true;
        }
        loadInterstitialAd();
    }

    /**
     * Wraps one MaxInterstitialAd and serves as its listener and revenue listener, recording the
     * loaded ad's revenue and network for comparison. lostCount counts lost comparisons, isWinner
     * marks the unit for a plain reset and reload, and loadFailCount counts consecutive load
     * failures, which reset() leaves untouched.
     */
    private class InterstitialUnit extends AdRevenue implements MaxAdListener, MaxAdRevenueListener {
        /**
         * Stays -1 until onAdLoaded stores the loaded ad's revenue, and returns to -1 on reset.
         */
        private double adRevenue = -1;
        private String unitId;
        private String networkName = "";
        private int lostCount = 0;
        private int loadFailCount = 0;
        public boolean isWinner = false;
        private MaxInterstitialAd ad = null;
        private AdInterstitialDelegate delegate;
        private long loadStartTime = 0;

        public InterstitialUnit(String unitId, AppActivity mActivity, AdInterstitialDelegate delegate) {
            this.unitId = unitId;
            // This class declares no mActivity, so this sets the field inherited from AdRevenue,
            // which tryShow passes to showAd.
            this.mActivity = mActivity;
            this.delegate = delegate;
            create();
        }

        private void create() {
            ad = new MaxInterstitialAd(unitId);
            ad.setListener(this);
            ad.setRevenueListener(this);
        }

        private void reset() {
            adRevenue = -1;
            networkName = "";
            lostCount = 0;
            isWinner = false;
        }

        /**
         * The discard report uses the unit's last network and revenue, so it must run before
         * reset() clears them.
         */
        private void recreateAd() {
            if (ad != null) {
                _reportClearCacheAd(AD_FORMAT, unitId, networkName, adRevenue);
                ad.destroy();
                ad = null;
            }
            create();
        }

        private void requestLoadAd() {
            ad.loadAd();
            // 记录加载开始时间
            loadStartTime = System.currentTimeMillis();
            _reportEventloadAd(AD_TYPE, AD_FORMAT, ad.getAdUnitId(), AdFormat);
        }

        /**
         * Returns the unit with the higher adRevenue, the receiver winning ties; the winner is
         * flagged isWinner, and the loser loses the flag and its lostCount grows. Example: this at
         * 0.3 against another at 0.3 returns this, sets this.isWinner and raises another.lostCount
         * to 1.
         */
        public InterstitialUnit pickHigher(InterstitialUnit another) {
            if (adRevenue < another.adRevenue) {
                lostCount++;
                isWinner = false;
                another.isWinner = true;
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "compareValue win unitId: " + another.unitId + " adRevenue: " + another.adRevenue);
                    Log.d(TAG, "compareValue lost unitId: " + unitId + " adRevenue: " + adRevenue + " lost count:"+lostCount);
                }
                return another;
            } else {
                this.isWinner = true;
                another.isWinner = false;
                another.lostCount++;
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "compareValue win unitId: " + unitId + " adRevenue: " + adRevenue);
                    Log.d(TAG, "compareValue lost unitId: " + another.unitId + " adRevenue: " + another.adRevenue + " lost count:"+another.lostCount);
                }
                return this;
            }
        }

        public MaxInterstitialAd getAd() {
            return ad;
        }

        public boolean isAdReady() {
            if (ad == null) return false;
            return ad.isReady();
        }

        /**
         * Takes the strongest action that applies. After two or more lost comparisons the ad is
         * destroyed and rebuilt before loading. A winner is reset and reloaded on the same
         * instance. Otherwise a load is requested only if no ad is ready, so a ready unit that was
         * not shown keeps its ad. Example: a unit losing for the second time reaches lostCount 2
         * and gets a new MaxInterstitialAd.
         */
        public void reloadIfNeeded() {
            if (lostCount >= 2) {
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "clear compare ad cache unitId: " + unitId);
                }
                recreateAd();
                reset();
                requestLoadAd();
            } else if (this.isWinner) {
                reset();
                requestLoadAd();
            } else if (!ad.isReady()) {
                requestLoadAd();
            }
        }

        public boolean tryShow() {
            if (ad != null && ad.isReady()) {
                ad.showAd(mActivity);
                return true;
            }
            return false;
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.d(TAG, "onAdClicked: ");
            _reportClickShowAd(AD_FORMAT, ad);
        }

        /**
         * Reloads every unit so a replacement becomes available, then fails the show to the
         * delegate.
         */
        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            Log.d(TAG, "onAdDisplayFailed");
            loadAllUnitAds();
            onFailedEvent();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // The start event reaches the delegate only for ads shown through show(), while the
            // price report is sent for every display.
            if (_beShow) {
                delegate.interstitialAdStart(ad.getAdUnitId(), ad.getNetworkName(), ad.getRevenue());
            }
            _reportAdGetPrice(AD_FORMAT, ad, AdFormat);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            onHiddeEvent(ad);
        }

        /**
         * The first failure retries all units after one second on the main thread. A second
         * consecutive failure notifies the delegate and stops the automatic retry, leaving later
         * loads to preload or other reload calls.
         */
        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            // 计算加载时长
            long loadDuration = System.currentTimeMillis() - loadStartTime;
            _reportEventLoadAdFailed(AD_TYPE, AD_FORMAT, unitId, maxError, AdFormat, loadDuration);

            loadFailCount++;
            Log.d(TAG, "onAdLoadFailed: " + loadFailCount);
            if (loadFailCount >= 2) {
                delegate.interstitialAdFailed();
            } else { // Retry after one second.
                long millis = TimeUnit.SECONDS.toMillis(1);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAllUnitAds();
                    }
                }, millis);
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            this.networkName = ad.getNetworkName();
            this.adRevenue = ad.getRevenue();
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "onAdLoaded unitId: " + unitId + " adRevenue: " + adRevenue);
                Log.d(TAG, "onAdLoaded dspName: " + ad.getDspName());
                Log.d(TAG, "onAdLoaded networkName: " + ad.getNetworkName());
                Log.d(TAG, "onAdLoaded networkPlacememtName: " + ad.getNetworkPlacement());
            }
            // 计算加载时长
            long loadDuration = System.currentTimeMillis() - loadStartTime;
            // 上报加载成功事件
            _reportEventLoadAdSucc(AD_TYPE, AD_FORMAT, ad, AdFormat, loadDuration);

            // Clearing the count on success makes the two-failure limit apply to each run of
            // consecutive failures.
            loadFailCount = 0;
        }

        @Override
        public void onAdRevenuePaid(MaxAd impressionData) {
            reportRevenue(impressionData, 2);
            _reportMaxAdPostbacks(AD_FORMAT, impressionData, AdFormat);
            ThinkingAnalytics.getInstance().onAdRevenuePaid(impressionData);
        }

        public void preload() {
            // Only a unit that stopped retrying (two or more failures in a row) is reloaded here;
            // others are left to their own callbacks.
            if (loadFailCount < 2) {
                return;
            }
            reloadIfNeeded();
        }
    }
}
