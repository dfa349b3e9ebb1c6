/*
 * Immutable snapshot of the app key and log level, copied from a builder at construction.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class SdkInitConfig {
    
    public final String appKey;
    
    public final VallaniaLog.LogLevel logLevel;

    public SdkInitConfig(final SdkInitConfiguration.Builder builder) {
        appKey = SdkInitConfiguration.Builder.getAppKey(builder);
        logLevel = SdkInitConfiguration.Builder.getLogLevel(builder);
    }
}
