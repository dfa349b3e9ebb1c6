/*
 * Supplies APS and regular interstitial unit ids, and receives failure, start and close notices
 * carrying network, unit and revenue.
 */
package com.cocos.game;

public interface AdInterstitialDelegate {
    String getApsInterstitialId();
    String[] getInterstitialIds();
    void interstitialAdFailed();
    void interstitialAdStart(String adNetworkName, String adUnitId, double revenue);
    void interstitialAdClose(String adNetworkName, String adUnitId, double revenue);
}
