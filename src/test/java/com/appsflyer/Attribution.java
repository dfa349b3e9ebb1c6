/*
 * Test code alone: hands the AppsFlyer stand-in's conversion listener the data of a non-organic
 * install, which no attribution server here can give.
 */
package com.appsflyer;

import java.util.Map;

public final class Attribution {
    private Attribution() {
    }

    public static void convert(Map<String, Object> conversionData) {
        AppsFlyerLib.getInstance().conversionListener.onConversionDataSuccess(conversionData);
    }
}
