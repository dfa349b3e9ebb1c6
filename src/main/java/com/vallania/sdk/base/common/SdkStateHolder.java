/*
 * Holds the single shared SdkState, created at class load.
 */
package com.vallania.sdk.base.common;

public abstract class SdkStateHolder {

    public static final SdkState state = new SdkState();
}
