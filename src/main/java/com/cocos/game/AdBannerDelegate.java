/*
 * Supplies banner and APS banner unit ids and reacts when a banner is shown.
 */
package com.cocos.game;

public interface AdBannerDelegate {
    String getBannerId();
    String getApsBannerId();
    void bannerShow();
}
