/*
 * Stand-in for the AppsFlyer SDK's mediation networks.
 */
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX
}
