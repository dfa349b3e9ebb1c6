/*
 * Stand-in for the Amazon APS SDK's bid; the stand-in never bids.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
}
