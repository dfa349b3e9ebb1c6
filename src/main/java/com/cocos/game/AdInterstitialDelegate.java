/*
 * Supplies APS and regular interstitial unit ids, and receives failure, start and close notices
 * carrying unit, network and revenue.
 */
package com.cocos.game;

public interface AdInterstitialDelegate {
    String getApsInterstitialId();
    String[] getInterstitialIds();
    void interstitialAdFailed();
    void interstitialAdStart(String adUnitId, String adNetworkName, double revenue);
    void interstitialAdClose(String adUnitId, String adNetworkName, double revenue);
}
