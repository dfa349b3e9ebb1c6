/*
 * Rewarded ad controller that wraps each AppLovin MAX rewarded unit id from the delegate in a
 * RewardUnitAd and attaches an Amazon APS bid result to every unit. It loads the units only once
 * the APS callback has arrived and tryLoadAd has been called. On show it picks the ready unit with
 * the highest loaded revenue, and the comparison bookkeeping decides which units reload or get
 * rebuilt afterwards. The _beShow flag is shared with the unit listeners and gates delegate
 * callbacks, so start and completion are reported only for a show this class started.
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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.game.AdRewardDelegate;
import com.cocos.game.AppActivity;
import com.cocos.game.ThinkingAnalytics;
import com.cocos.game.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAd {
    private String TAG = "AppLovinRewardAd";

    private static final String AD_FORMAT = "Rewarded";
    private static final String AD_TYPE = "Rewarded";
    private static final String AdFormat = "Reward";
    protected AppActivity mActivity;

    protected AdRewardDelegate delegate = null;

    public RewardAd(AppActivity activity, AdRewardDelegate delegate){
        this.mActivity = activity;
        this.delegate = delegate;
    }

    /**
     * Set while a show this class started is in progress and blocks a second show; cleared on
     * hide, on failure and when the ad is hidden.
     */
    private boolean _beShow = false;
    /**
     * Set by initialize; show fails without it.
     */
    private boolean _beInited = false;
    /**
     * Set by tryLoadAd; together with _amazonInited it gates loading, so loading starts on
     * whichever of the two arrives second.
     */
    private boolean _canLoad = false;

    /**
     * Set in both APS callbacks, success or failure, so a failed bid never blocks loading.
     */
    private boolean _amazonInited = false;

    /**
     * Units keyed by ad unit id; a repeated id replaces the earlier entry, and HashMap iteration
     * order decides which unit each loop sees first.
     */
    private final Map<String, RewardUnitAd> rewards = new HashMap<>();

    /**
     * Holds one MAX rewarded ad plus the revenue and counters used to rank it against other units;
     * the reporting helpers it calls come from AdRevenue.
     */
    private class RewardUnitAd extends AdRevenue implements MaxRewardedAdListener, MaxAdRevenueListener
    {
        private AdRewardDelegate rewardDelegate;
        /**
         * Set on the winner of selectHigherRevenue, the unit about to be shown, so that refreshAd
         * replaces its spent ad.
         */
        public boolean isWinner;
        private String unitId;
        private MaxRewardedAd rewardAd = null;
        /**
         * Revenue of the currently loaded ad; -1 before a load, so any loaded ad outranks it.
         */
        private double adRevenue = -1d;
        private String networkName = "";
        /**
         * Comparisons this unit lost; at 2, refreshAd destroys and recreates the ad.
         */
        private int lostCount = 0;
        /**
         * Consecutive load failures, reset by a successful load; the first failure gets one
         * automatic retry, and from 2 on only preload restarts loading.
         */
        private int loadFailCount = 0;
        /**
         * Set by onUserRewarded and passed on when the ad is hidden, so the delegate learns
         * whether the reward was earned.
         */
        private boolean userRewarded = false;
        private long loadStartTime = 0;

        public RewardUnitAd(String unitId, AppActivity activity, AdRewardDelegate delegate){
            isWinner = false;
            this.unitId = unitId;
            this.mActivity = activity;
            this.rewardDelegate = delegate;
            create();
        }

        /**
         * Registers this object for ad and revenue events; must run for every new instance or its
         * callbacks never reach this unit.
         */
        private void create(){
            rewardAd = MaxRewardedAd.getInstance(unitId);
            rewardAd.setListener(this);
            rewardAd.setRevenueListener(this);
        }

        private void resetRevenueState(){
            adRevenue = -1f;
            networkName = "";
            lostCount = 0;
            isWinner = false;
        }

        /**
         * Reports the cached ad as cleared with its last network and revenue before destroying it,
         * then builds a new instance for the same unit id.
         */
        private void recreateAd(){
            if (rewardAd != null) {
                _reportClearCacheAd(AD_FORMAT, unitId, networkName, adRevenue);
                rewardAd.destroy();
                rewardAd = null;
            }

            create();
        }

        private void requestLoadAd(){
            rewardAd.loadAd();
            loadStartTime = System.currentTimeMillis();

            _reportEventloadAd(AD_FORMAT, AD_TYPE, rewardAd.getAdUnitId(), AdFormat);
        }

        // Returns the unit with the higher revenue and counts a loss for the other one.
        public RewardUnitAd selectHigherRevenue(RewardUnitAd unit){
            // Ties keep this unit; the loser gets lostCount++ and loses isWinner, which the
            // winner gets.
            // Example: this at 0.01 against unit at 0.02 gives this.lostCount 1 and
            // unit.isWinner true, and unit is returned.
            if (adRevenue < unit.adRevenue){
                lostCount ++;
                isWinner = false;

                unit.isWinner = true;

                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "compareValue win unitId: " + unit.unitId + " adRevenue: " + unit.adRevenue);
                    Log.d(TAG, "compareValue lost unitId: " + this.unitId + " adRevenue: " + adRevenue + " lost count:" + lostCount);
                }

                return unit;
            }
            else {
                unit.lostCount ++;
                unit.isWinner = false;

                isWinner = true;

                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "compareValue win unitId: " + this.unitId + " adRevenue: " + adRevenue);
                    Log.d(TAG, "compareValue lost unitId: " + unit.unitId + " adRevenue: " + unit.adRevenue + " lost count:" + unit.lostCount);
                }

                return this;
            }
        }

        public MaxRewardedAd getAd() {
            return this.rewardAd;
        }

        /**
         * False when no ad instance exists.
         */
        public boolean isAdReady(){
            if(this.rewardAd == null)
                return false;
            else
                return this.rewardAd.isReady();
        }

        /**
         * Called for every unit after a show ends, after a display fails, or when no unit was
         * ready.
         */
        public void refreshAd(){
            // A unit that lost the comparison twice drops its cached ad and loads a fresh one.
            if(lostCount >= 2) {
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "clear compare ad cache unitId: " + this.unitId);
                }

                recreateAd();

                resetRevenueState();

                requestLoadAd();
            }else{
                // The last shown winner holds a spent ad, so its revenue state is cleared and a
                // new ad requested.
                if(isWinner){
                    resetRevenueState();

                    requestLoadAd();
                }else{
                    // Otherwise a cached ready ad and its revenue are kept for the next
                    // comparison.
                    if(!rewardAd.isReady()){
                        requestLoadAd();
                    }
                }
            }
        }

        /**
         * Clears userRewarded before showing so the flag reported on hide belongs to this showing;
         * returns false and shows nothing if the ad is missing or not ready.
         */
        public boolean showIfReady(){
            boolean bShow = false;
            this.userRewarded = false;
            if(this.rewardAd != null) {
                if (rewardAd.isReady()) {
                    bShow = true;
                    rewardAd.showAd(mActivity);
                }
            }

            return bShow;
        }

        @Override
        public void onAdLoaded(MaxAd maxAd)
        {
            // Stored for ranking in show and getMostValuableRewardAd.
            adRevenue = maxAd.getRevenue();
            networkName = maxAd.getNetworkName();

            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "onAdLoaded unitId: " + unitId + " adRevenue: " + adRevenue);
                Log.d(TAG, "onAdLoaded dspName: " + maxAd.getDspName());
                Log.d(TAG, "onAdLoaded networkName: " + maxAd.getNetworkName());
                Log.d(TAG, "onAdLoaded networkPlacememtName: " + maxAd.getNetworkPlacement());
            }

            _reportEventLoadAdSucc(AD_FORMAT, AD_TYPE, maxAd, AdFormat, System.currentTimeMillis() - loadStartTime);

            loadFailCount = 0;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            long duration = System.currentTimeMillis() - loadStartTime;

            _reportEventLoadAdFailed(AD_FORMAT, AD_TYPE, unitId, maxError, AdFormat, duration);

            Log.d(TAG, "onAdLoadFailed: ");

            loadFailCount += 1;

            // Only the first failure in a row schedules a retry; later ones wait for preload.
            if (loadFailCount >= 2) return;

            long delayMillis = TimeUnit.SECONDS.toMillis(1);

            // The retry runs on the main thread after one second and calls loadAd directly, so no
            // new load request is reported.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadStartTime = System.currentTimeMillis();
                    rewardAd.loadAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // The delegate hears of the start only for a show this class started.
            if(_beShow) {
                rewardDelegate.rewardAdStart(ad.getAdUnitId(), ad.getNetworkName(), ad.getRevenue());
            }

            _reportAdGetPrice(AD_FORMAT, ad, AdFormat);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Reloads every unit so an ad is ready for the next show attempt, and fails the show.
            loadAllUnitAds();
            onFailedEvent();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.d(TAG, "onAdClicked: ");
            _reportClickShowAd(AD_FORMAT, ad);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if(Utils.LOG_ENABLE) {
                Log.d(TAG, "complete: ");
            }

            // Completion and the reward flag go through the outer class, which then reloads all
            // units.
            onHiddeEvent(ad.getAdUnitId(), ad.getNetworkName(), ad.getRevenue(), this.userRewarded);
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            this.userRewarded = true;

            if(Utils.LOG_ENABLE) {
                Log.d(TAG, "onUserRewarded: " + unitId);
                Log.d(TAG, "onRewardedVideoCompleted: ");
            }
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            reportRevenue(ad, 3);

            _reportMaxAdPostbacks(AD_FORMAT, ad, AdFormat);

            ThinkingAnalytics.getInstance().onAdRevenuePaid(ad);
        }

        /**
         * Restarts only a unit that stopped retrying after two failed loads.
         */
        public void preload(){
            if (loadFailCount < 2) return;

            refreshAd();
        }
    }

    private void createUnitAds(String[] ids){
        for (String id : ids) {
            RewardUnitAd unit = new RewardUnitAd(id, mActivity, delegate);
            rewards.put(id, unit);
        }
    }

    private void loadAllUnitAds(){
        for (Map.Entry<String, RewardUnitAd> entry : rewards.entrySet()) {
            RewardUnitAd unit = entry.getValue();
            unit.refreshAd();
        }
    }

    /**
     * True when at least one unit has a ready ad.
     */
    boolean available(){
        boolean able = false;

        for (Map.Entry<String, RewardUnitAd> entry : rewards.entrySet()) {
            RewardUnitAd unit = entry.getValue();
            if(unit.isAdReady()){
                able = true;
            }
        }

        return able;
    }

    /**
     * Units must exist before the APS request so its callback can attach the bid response or error
     * to each unit's ad as a local extra parameter.
     */
    void create() {
        createUnitAds(delegate.getRewardIds());

        DTBAdRequest loader = new DTBAdRequest(mActivity.getApplicationContext(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));

        loader.setSizes(new DTBAdSize.DTBVideo(320, 480, delegate.getApsRewardId()));

        loader.loadAd(new DTBAdCallback(){

            @Override
            public void onFailure(AdError adError) {
                for (Map.Entry<String, RewardUnitAd> entry : rewards.entrySet()) {
                    RewardUnitAd unit = entry.getValue();
                    MaxRewardedAd ad = unit.getAd();

                    if (ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_error", adError);
                    }
                }

                // Loading starts here only if tryLoadAd was already called.
                _amazonInited = true;

                loadRewardAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                for (Map.Entry<String, RewardUnitAd> entry : rewards.entrySet()) {
                    RewardUnitAd unit = entry.getValue();
                    MaxRewardedAd ad = unit.getAd();

                    if (ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    }
                }

                _amazonInited = true;

                loadRewardAd();
            }
        });
    }

    /**
     * Returns JSON with unit id, network and revenue of the ready ad with the highest revenue;
     * with ready units at 0.002 and 0.005 the 0.005 one is chosen, and ties keep the first seen.
     * With no ready ad it returns an empty string and starts loading all units.
     */
    public String getMostValuableRewardAd(){
        RewardUnitAd max = null;

        for (Map.Entry<String, RewardUnitAd> entry : rewards.entrySet()) {
            RewardUnitAd unit = entry.getValue();
            if(unit.isAdReady()){
                if (max == null) {
                    max = unit;
                }
                if (unit.adRevenue > max.adRevenue) {
                    max = unit;
                }
            }
        }

        if (max == null) {
            loadAllUnitAds();

            return "";
        }

        JSONObject json = new JSONObject();

        try {
            json.put("reward_unit_id", max.unitId);
            json.put("reward_source", max.networkName);
            json.put("reward_value", max.adRevenue);
            return json.toString();
        } catch (JSONException e) {
            // A serialization failure also yields an empty string.
            e.printStackTrace();

            return "";
        }
    }

    /**
     * Clears the show flag so later display and hide events skip the delegate.
     */
    void hide() {
        _beShow = false;
    }

    void initialize() {
        _beInited = true;

        create();
    }

    void loadRewardAd() {
        if(_canLoad && _amazonInited) {
            loadAllUnitAds();
        }
    }

    /**
     * The delegate hears that the show failed, and the flag is cleared.
     */
    void onFailedEvent(){
        delegate.rewardAdFailed();

        _beShow = false;
    }

    /**
     * Completion is reported at most once per show, then all units reload.
     */
    void onHiddeEvent(String id, String source, double value, boolean rewarded){
        if (_beShow){
           _beShow = false;
            delegate.rewardAdComplete(id, source, value, rewarded);
        }

        loadAllUnitAds();
    }

    void preload(){
        for (Map.Entry<String, RewardUnitAd> entry : rewards.entrySet()) {
            RewardUnitAd unit = entry.getValue();
            unit.preload();
        }
    }

    /**
     * Among ready units, show the winner of pairwise selectHigherRevenue, which also updates the
     * loss flags that refreshAd reads later. With no ready unit, reload all and take the failure
     * path.
     */
    void show() {
        if(_beShow) return;

        if (!_beInited){
            onFailedEvent();
            return;
        }

        RewardUnitAd find = null;

        for (Map.Entry<String, RewardUnitAd> entry : rewards.entrySet()) {
            RewardUnitAd unit = entry.getValue();
            if(unit.isAdReady()){
                if (find == null) {
                    find = unit;
                }else{
                    find = find.selectHigherRevenue(unit);
                }
            }
        }

        if (find != null){
            _beShow = true;
            find.showIfReady();
        }else{
            loadAllUnitAds();

            onFailedEvent();
        }
    }

    void tryLoadAd(){
        Log.d(TAG, "tryLoadAd.");

        // Repeated calls do no harm; loading still waits for the APS callback.
        if(!_canLoad) _canLoad = true;

        loadRewardAd();
    }
}
