/*
 * Stand-in for the AppLovin MAX SDK's paid-impression listener.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
