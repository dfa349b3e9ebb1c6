/*
 * Video ad callbacks whose close event also delivers the DravivanRewardInfo for that ad.
 */
package com.vallania.sdk.callbacks;

import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.DravivanIds;

public interface RewardAdListener extends VideoAdListener {
    void onAdClose(DravivanIds ids, DravivanRewardInfo rewardInfo);

}
