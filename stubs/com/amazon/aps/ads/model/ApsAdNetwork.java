/*
 * Stand-in for the Amazon APS SDK's mediation networks.
 */
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX
}
