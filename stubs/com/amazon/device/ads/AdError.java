/*
 * Stand-in for the Amazon APS SDK's bid error.
 */
package com.amazon.device.ads;

public class AdError {
}
