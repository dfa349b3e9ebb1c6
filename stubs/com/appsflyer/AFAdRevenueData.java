/*
 * Stand-in for the AppsFlyer SDK's ad revenue record.
 */
package com.appsflyer;

public class AFAdRevenueData {
    /**
     * One joined string; the SDK's class has getters.
     */
    private final String text;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork, String currency,
                           double revenue) {
        text = monetizationNetwork + " " + mediationNetwork + " " + revenue + " " + currency;
    }

    @Override
    public String toString() {
        return text;
    }
}
