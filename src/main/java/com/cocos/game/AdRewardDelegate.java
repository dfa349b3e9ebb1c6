/*
 * Supplies APS and regular reward unit ids, and receives failures, starts and completions with
 * revenue and whether the reward was earned.
 */
package com.cocos.game;

public interface AdRewardDelegate {
    String getApsRewardId();
    String[] getRewardIds();
    void rewardAdFailed();
    void rewardAdStart(String adUnitId, String adNetworkName, double revenue);
    void rewardAdComplete(String adUnitId, String adNetworkName, double revenue, boolean rewarded);
}
