/*
 * Static entry point for rewarded video ads, keyed by unit id. Each call fetches a
 * RewardVideoAdHandler from DravivanSDKManager and drives its controller to load, load with a bid
 * token, report readiness or show. setAdListener adapts the controller's RewardAdListener
 * callbacks onto a RewardedVideoListener. Most events are reported twice, once with the bare unit
 * id string and once with the full DravivanIds, so a listener can implement either form. No state
 * lives in this class; the adapter is stored on the controller itself.
 */
package com.dravivan.sdk.ad.video;

import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.ads.rewardads.RewardVideoAdHandler;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.DravivanSDKManager;
import com.vallania.sdk.callbacks.RewardAdListener;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.Map;

/**
 * RewardedVideoAd
 */
public final class RewardedVideoAd {

    /**
     * @brDescription get RewardVideo handler
     * @enDescription get RewardVideo handler
     */
    private static RewardVideoAdHandler getLoadHandler(String unitId) {
        // Fetched anew by every method and may return null, which every caller checks before
        // touching the controller.
        return DravivanSDKManager.createRewardVideoAd(AppContextHolder.getInstance().getContext(), unitId);
    }

    /**
     * @brDescription ads are ready or not
     * @enDescription if rewarded video ad is ready to show or not
     */
    public static boolean isReady(String unitId) {
        // A null handler or controller reports false. The handler is fetched again to ask its
        // controller.
        if (getLoadHandler(unitId) == null || getLoadHandler(unitId).controller == null){
            return false;
        }
        return getLoadHandler(unitId).controller.isReady();
    }

    /**
     * @brDescription load one rewarded video ad
     * @enDescription load rewarded video ad
     */
    public static void loadAd(String unitId) {
        RewardVideoAdHandler handler = getLoadHandler(unitId);
        // Missing handler or controller ends the call silently.
        if (handler == null||handler.controller == null){
            return;
        }
        // A plain load passes a null extra map.
        handler.controller.load(null);
    }

    /**
     * @brDescription show ads
     * @enDescription show ad
     */
    public static void showAd(String unitId) {
        RewardVideoAdHandler handler = getLoadHandler(unitId);
        if (handler == null||handler.controller == null){
            return;
        }
        // Shows through the same guarded controller lookup as loading.
        handler.controller.showAd();
    }

    /**
     * @brDescription set rewarded video ad event listener
     * @enDescription set rewarded video ad event listener
     */
    public static void setAdListener(final String unitId, final RewardedVideoListener listener) {
        // Without a handler the listener is simply not installed.
        RewardVideoAdHandler handler = getLoadHandler(unitId);
        if (handler == null){
            return;
        }
        // The anonymous adapter captures unitId and listener. Each callback forwards only when
        // DravivanIds and listener are non-null; otherwise the event is dropped.
        RewardAdListener rewardAdListener = new RewardAdListener() {

            @Override
            public void onAdClick(DravivanIds dravivanIds) {
                if (dravivanIds != null && listener != null) {
                    // The string form is called first, then the DravivanIds form.
                    listener.onRewardedVideoAdClicked(dravivanIds.getUnitId());
                    listener.onRewardedVideoAdClicked(dravivanIds);
                }
            }

            @Override
            public void onAdClose(DravivanIds dravivanIds, DravivanRewardInfo dravivanRewardInfo) {
                if (dravivanIds != null && listener != null) {
                    // Both rewarded callbacks fire, before the close callbacks, only when the
                    // reward info is non-null and isCompleteView is true. The DravivanIds close
                    // callback receives the reward info, which may be null.
                    if (dravivanRewardInfo != null && dravivanRewardInfo.isCompleteView()) {
                        listener.onRewardedVideoAdRewarded(dravivanIds.getUnitId());
                        listener.onRewardedVideoAdRewarded(dravivanIds, dravivanRewardInfo);
                    }
                    listener.onRewardedVideoAdClosed(dravivanIds.getUnitId());
                    listener.onRewardedVideoAdClosed(dravivanIds, dravivanRewardInfo);

                }
            }

            @Override
            public void onAdComplete(DravivanIds dravivanIds) {
                if (dravivanIds != null && listener != null) {
                    // The SDK's onAdComplete is what the listener sees as load success.
                    listener.onRewardedVideoAdLoadSuccess(dravivanIds.getUnitId());
                    listener.onRewardedVideoAdLoadSuccess(dravivanIds);
                }
            }

            @Override
            public void onAdError(DravivanIds dravivanIds, ComponentError dravivanAdError) {
                if (dravivanIds != null && dravivanAdError != null&& listener != null) {
                    // The string form gets a new com.dravivan.sdk.ad.utils.error.Error built from
                    // the error's code and message. The DravivanIds form gets the original
                    // ComponentError. A null error drops the event.
                    listener.onRewardedVideoAdLoadFailed(dravivanIds.getUnitId(), new com.dravivan.sdk.ad.utils.error.Error(dravivanAdError.getErrorCode(), dravivanAdError.getMessage()));
                    listener.onRewardedVideoAdLoadFailed(dravivanIds, dravivanAdError);
                }
            }

            @Override
            public void onAdShow(DravivanIds dravivanIds) {
                if (dravivanIds != null && listener != null) {
                    // One show event produces three callbacks: showed by unit id, showed by
                    // DravivanIds, and started.
                    listener.onRewardedVideoAdShowed(dravivanIds.getUnitId());
                    listener.onRewardedVideoAdShowed(dravivanIds);
                    listener.onRewardedVideoAdStarted(dravivanIds);
                }
            }

            @Override
            public void onAdSkip(DravivanIds dravivanIds) {
                if (dravivanIds != null && listener != null) {
                    listener.onRewardedAdSkip(dravivanIds.getUnitId());
                    listener.onRewardedAdSkip(dravivanIds);
                }
            }

            // Nothing is forwarded here; the listener's started callback comes from onAdShow
            // instead.
            @Override
            public void onAdStart(DravivanIds dravivanIds) {

            }

            @Override
            public void onEndCardShow(DravivanIds dravivanIds) {
                if (dravivanIds != null && listener != null) {
                    // The end card has only a DravivanIds form.
                    listener.onRewardedEndCardShow(dravivanIds);
                }
            }

            @Override
            public void onShowError(DravivanIds dravivanIds, ComponentError dravivanAdError) {
                if (dravivanIds != null && dravivanAdError != null&& listener != null) {
                    // Converted the same way as load errors, but routed to the show-failed
                    // callbacks.
                    listener.onRewardedVideoAdShowFailed(dravivanIds.getUnitId(), new com.dravivan.sdk.ad.utils.error.Error(dravivanAdError.getErrorCode(), dravivanAdError.getMessage()));
                    listener.onRewardedVideoAdShowFailed(dravivanIds, dravivanAdError);
                }
            }

            @Override
            public void onVideoComplete(DravivanIds dravivanIds) {
                if (dravivanIds != null && listener != null) {
                    // Video completion is reported in both forms.
                    listener.onRewardedVideoAdCompleted(dravivanIds.getUnitId());
                    listener.onRewardedVideoAdCompleted(dravivanIds);
                }
            }
        };
        // The adapter is assigned as a field on the controller, replacing any earlier one. If the
        // controller is null, the adapter built above is discarded.
        if (handler.controller != null) {
            handler.controller.adListener = rewardAdListener;
        }
    }

    /**
     * @brDescription release the ad handler
     * @enDescription release the ad handler
     */
    public static void destroy(String unitId) {
        // Delegates to DravivanSDKManager.releaseInterstitialVideoHandler with the unit id; no
        // handler is fetched first.
        DravivanSDKManager.releaseInterstitialVideoHandler(unitId);
    }

    /**
     * @brDescription load one rewarded video ad
     * @enDescription load rewarded video ad
     */
    public static void loadAd(String unitId, String bidToken) {
        RewardVideoAdHandler handler = getLoadHandler(unitId);
        if (handler == null||handler.controller == null){
            return;
        }
        // The bid token is sent with a null extra map.
        handler.controller.loadWithBid(bidToken, null);
    }

    /**
     * @brDescription load one rewarded video ad
     * @enDescription load rewarded video ad
     */
    public static void loadAd(String unitId, String bidToken, Map extra) {
        RewardVideoAdHandler handler = getLoadHandler(unitId);
        if (handler == null||handler.controller == null){
            return;
        }
        // The bid token and extra map are passed through unchanged.
        handler.controller.loadWithBid(bidToken, extra);
    }

    /**
     * Always returns -1f, whatever unitId is passed.
     */
    public static float getCachedAdPrice(String unitId){
        return -1f;
    }

    /**
     * Has no effect.
     */
    public static void setLocalExtra(String unitId, Map<String, Object> localExtras){

    }

    /**
     * The no-argument form does nothing.
     */
    @Deprecated
    public static void destroy() {
    }
}
