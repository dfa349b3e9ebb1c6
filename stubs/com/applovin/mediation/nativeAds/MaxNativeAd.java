/*
 * Stand-in for the AppLovin MAX SDK's native ad content.
 */
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    /** The stand-in's ads carry no media, so the ratio is unknown. */
    public float getMediaContentAspectRatio() {
        return Float.NaN;
    }
}
