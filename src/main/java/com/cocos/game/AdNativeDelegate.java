/*
 * Supplies native ad unit ids and receives failure, start and close notices with unit, network and
 * revenue.
 */
package com.cocos.game;

public interface AdNativeDelegate {
    String[] getNativeIds();
    void NativeAdFailed();
    void NativeAdStart(String adUnitId, String adNetworkName, double revenue);
    void NativeAdClose(String adUnitId, String adNetworkName, double revenue);
}
