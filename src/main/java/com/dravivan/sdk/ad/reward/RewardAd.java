/*
 * Static facade over reward video ads, keyed by placement id. Every method asks DravivanSDKManager
 * for the placement's RewardVideoAdHandler using the shared application context, then forwards to
 * that handler's controller to load, load with a bid token, check readiness or show. Nothing is
 * stored between calls. When a handler or its controller is missing, the call does nothing.
 * Release is done by placement id through destroy(String).
 */
package com.dravivan.sdk.ad.reward;

import com.vallania.sdk.ads.rewardads.RewardVideoAdHandler;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.DravivanSDKManager;

import java.util.Map;

public class RewardAd {

    /**
     * @brDescription get reward video handler
     * @enDescription get reward video handler
     */
    private static RewardVideoAdHandler getLoadHandler(String placementId) {
        // Called afresh by every public method. The result may be null, and every caller checks
        // for that before going further.
        return DravivanSDKManager.createRewardVideoAd(AppContextHolder.getInstance().getContext(), placementId);
    }

    /**
     * @brDescription ads are ready or not
     * @enDescription if reward video ad is ready to show or not
     */
    public static boolean isReady(String placementId) {
        // A null handler or controller reports not ready instead of throwing. The handler is
        // then fetched again to reach its controller.
        if (getLoadHandler(placementId) == null || getLoadHandler(placementId).controller == null) {
            return false;
        }
        return getLoadHandler(placementId).controller.isReady();
    }

    /**
     * @brDescription load one reward video ad
     * @enDescription load reward ad
     */
    public static void loadAd(String placementId, Map extra) {
        RewardVideoAdHandler handler = getLoadHandler(placementId);
        // Both handler and controller must be present, or the request is dropped silently. extra
        // is passed on unchanged and may be null.
        if (handler != null && handler.controller != null) {
            handler.controller.load(extra);
        }
    }

    /**
     * @brDescription puts a fixed test entry into the given map
     * @enDescription puts a fixed test entry into the given map
     */
    public static void setLocalExtra(String placementId, Map<String, Object> localExtras) {
        // placementId is ignored. The caller's map is changed in place, so a null map throws and
        // an unmodifiable one rejects the put.
        localExtras.put("test", "testdata");
    }

    /**
     * @brDescription show ads
     * @enDescription show ad
     */
    public static void showAd(String placementId) {
        RewardVideoAdHandler handler = getLoadHandler(placementId);
        // Same guard as loading: showing an unknown placement is a silent no-op.
        if (handler != null && handler.controller != null) {
            handler.controller.showAd();
        }
    }

    public static void destroy(String placementId) {
        // Release goes by placement id alone; no handler is fetched first.
        DravivanSDKManager.releaseRewardVideoHandler(placementId);
    }

    /**
     * @brDescription load one reward video ad
     * @enDescription load reward ad
     */
    public static void loadAd(String placementId) {
        RewardVideoAdHandler handler = getLoadHandler(placementId);
        if (handler != null && handler.controller != null) {
            // A plain load sends a null extra map to the controller.
            handler.controller.load(null);
        }
    }

    /**
     * @brDescription load one reward video ad
     * @enDescription load reward ad
     */
    public static void loadAd(String placementId, String bidToken, Map extra) {
        RewardVideoAdHandler handler = getLoadHandler(placementId);
        if (handler != null && handler.controller != null) {
            // Bid loads go through loadWithBid with the token instead of load.
            handler.controller.loadWithBid(bidToken, extra);
        }
    }

    /**
     * @brDescription load one reward video ad
     * @enDescription load reward ad
     */
    public static void loadAd(String placementId, String bidToken) {
        RewardVideoAdHandler handler = getLoadHandler(placementId);
        if (handler != null && handler.controller != null) {
            // The bid token is sent with a null extra map.
            handler.controller.loadWithBid(bidToken, null);
        }
    }

    /**
     * The no-argument form does nothing; release needs a placement id.
     */
    @Deprecated
    public static void destroy() {
    }

    /**
     * Always returns 0.0f, whatever unitId is passed.
     */
    public static float getCachedAdPrice(String unitId){
        return 0.0f;
    }
}
