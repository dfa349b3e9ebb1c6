/*
 * Supplies the app-open ad unit id and is told when that ad displays, hides or times out.
 */
package com.cocos.game;

public interface AdOpenDelegate {
    String getOpenUnitId();
    void openAdDisplayed(String adUnitId, String adNetworkName, double revenue);
    void openAdHidden();
    void openAdTimeout();
}
