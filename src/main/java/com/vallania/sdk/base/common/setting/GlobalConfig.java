/*
 * Holds the global config JSON from which other code reads timeouts and thread pool settings. Each
 * instance starts from built-in defaults that are parsed once and cached in a static field.
 * updateConfig swaps in the server's object whole, then applies its click setting to the browser
 * agent. Readers fall back to null, or to a default DownloadRequestConfig, when a section is
 * absent.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogFormat;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.volley.DownloadRequestConfig;

import org.json.JSONObject;

public final class GlobalConfig {

    /**
     * Shared by every instance that has not been updated, so they all hold the same object.
     */
    public static JSONObject defaultConfig;
    public JSONObject config;

    public GlobalConfig() {
        config = getDefaultConfig();
    }

    /**
     * Parses the built-in defaults. The result is cached only when parsing succeeds, so on failure
     * each call returns a new empty object and tries again.
     */
    public static JSONObject getDefaultConfig() {
        if (defaultConfig != null) {
            return defaultConfig;
        }
        JSONObject localConfig = null;
        long start = System.currentTimeMillis();
        try {
            // Default sections: per-kind request timeouts in milliseconds, thread pool sizes,
            // cache limits, hosts not to redirect, click handling, tracker expiry and an ANR
            // timeout.
            localConfig = new JSONObject(
                    "{\"timeouts\":{\"adApi\":{\"readTimeout\":30000,\"writeTimeout\":30000,\"connectTimeout\":30000},\"metricsApi\":{\"readTimeout\":30000,\"writeTimeout\":30000,\"connectTimeout\":30000},\"fileDownload\":{\"readTimeout\":60000,\"writeTimeout\":30000,\"connectTimeout\":30000},\"otherApi\":{\"readTimeout\":30000,\"writeTimeout\":30000,\"connectTimeout\":30000}},\"threadPool\":{\"dynamic\":true,\"coreMultiplier\":3,\"ioMultiplier\":1,\"coreSize\":24,\"ioSize\":8,\"trackerSize\":8,\"coreCapacity\":256,\"trackerCapacity\":128,\"ioCapacity\":512},\"cacheStrategy\":{\"maximumRamUsage\":500,\"maximumRamUsageRatio\":0.03},\"notRedirectHost\":[\"play.google.com\",\"market.android.com\"],\"clickApiConfig\":{\"redirectTimes\":10,\"redirectTimeOut\":1000,\"showInAppBrowser\":true},\"trackerStrategy\":{\"expireTime\":60},\"anrTimeout\":5000,\"omJs\":\"https://cdn.omjs.com/om.js\"}");
            defaultConfig = localConfig;
        } catch (Exception e) {
            localConfig = new JSONObject();
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [GlobalConfig] getDefaultGlobalConfig, cost = " +
                (System.currentTimeMillis() - start));
        return localConfig;
    }

    public final JSONObject getConfig() {
        // Refills from the defaults if config was cleared.
        if (config == null) {
            config = getDefaultConfig();
        }
        return config;
    }

    public final JSONObject getTimeoutsConfig() {
        try {
            final JSONObject timeoutsConfig = getConfig();
            if (timeoutsConfig != null) {
                // optJSONObject yields null when the key is missing or not an object, so callers
                // must handle null.
                return timeoutsConfig.optJSONObject("timeouts");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.withException("    >> [GlobalConfig] getTimeoutsConfig Failed: ", e));
        }
        return null;
    }

    public final DownloadRequestConfig getOtherTimeoutConfig() {
        try {
            final JSONObject config = getTimeoutsConfig();
            if (config != null) {
                // Uses the otherApi section; the no-arg constructor below is the fallback only
                // when the whole timeouts section is missing or an exception is thrown.
                return new DownloadRequestConfig(config.optJSONObject("otherApi"));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.withException("    >> [GlobalConfig] getOtherRequestTimeOut Failed: ", e));
        }
        return new DownloadRequestConfig();
    }

    public final JSONObject getThreadPoolConfig() {
        try {
            final JSONObject config = getConfig();
            if (config != null) {
                return config.optJSONObject("threadPool");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.withException("    >> [GlobalConfig] getThreadPoolConfig Failed: ", e));
        }
        return null;
    }

    public final void updateConfig(final JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [GlobalConfig] updateGlobalConfig, " + config);
            // A null update is ignored and the previous config stays. A non-null one replaces it
            // whole, with no merge, so keys the server leaves out are absent rather than
            // defaulted.
            if (config != null) {
                this.config = config;

                JSONObject clickApiConfig = null;
                try {
                    final JSONObject currentConfig = getConfig();
                    if (currentConfig != null) {
                        clickApiConfig = currentConfig.optJSONObject("clickApiConfig");
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [GlobalConfig] getClickApiConfig Failed: " + e);
                }

                if (clickApiConfig != null) {
                    // showInAppBrowser defaults to true, so a clickApiConfig without it selects
                    // IN_APP; without clickApiConfig the agent is left unchanged.
                    final VallaNiaAds.BrowserAgent agent = clickApiConfig.optBoolean("showInAppBrowser", true) ?
                            VallaNiaAds.BrowserAgent.IN_APP : VallaNiaAds.BrowserAgent.NATIVE;
                    VallaNiaAds.setBrowserAgentFromAdFlow(agent);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.withException("    >> [GlobalConfig] updateGlobalConfig Failed: ", e));
        }
    }
}
