/*
 * Supplies APS and regular reward unit ids, and receives failures, starts and completions with
 * revenue and whether the reward was earned.
 */
package com.cocos.game;

public interface AdRewardDelegate {
    String getApsRewardId();
    String[] getRewardIds();
    void rewardAdFailed();
    void rewardAdStart(String adNetworkName, String adUnitId, double revenue);
    void rewardAdComplete(String adNetworkName, String adUnitId, double revenue, boolean rewarded);
}
