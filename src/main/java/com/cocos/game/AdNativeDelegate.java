/*
 * Supplies native ad unit ids and receives failure, start and close notices with network, unit and
 * revenue.
 */
package com.cocos.game;

public interface AdNativeDelegate {
    String[] getNativeIds();
    void NativeAdFailed();
    void NativeAdStart(String adNetworkName, String adUnitId, double revenue);
    void NativeAdClose(String adNetworkName, String adUnitId, double revenue);
}
