/*
 * Keeps the app settings in memory, seeded from the JSON last saved in prefs, and decides when to
 * refresh them from the server. initialize must run first: it sets inited, forces a fetch and
 * applies the cached settings. Later calls such as getWebViewHosts fetch only once the update
 * interval has passed since the last attempt. The fetching flag, cleared by
 * SettingsResponseListener, keeps to one request at a time. It also tracks a blacklisted-device
 * freeze and a no-fill ad block, each stored in prefs as a flag or counter plus a start time and
 * lifted after a set number of hours.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.FeatureSwitch;
import com.vallania.sdk.base.common.LogFormat;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.Metadata;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.Prefs;
import com.vallania.sdk.base.network.AppSettingData;
import com.vallania.sdk.base.network.AppSettingRequest;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.flow.config.AdFlowConfigManager;
import com.vallania.sdk.track.TrackManager;

public final class AppSettings {
    public final GlobalConfig globalConfig = new GlobalConfig();
    /**
     * Replaced as a whole by SettingsResponseListener on each successful fetch.
     */
    public AppSettingData appSetting;

    /**
     * True from the moment a request is queued until its listener fires, on success or on error.
     */
    public volatile boolean fetching;
    public volatile boolean inited = false;

    public AppSettings() {
        // Starts from the last saved settings so values can be used before any network reply.
        appSetting = AppSettingData.fromJson((String) Prefs.appSettingJson.get());
        globalConfig.updateConfig(appSetting.globalConfig);
    }

    /**
     * Wraps requestSettings so that a thrown exception is logged instead of reaching the caller.
     */
    public final void checkUpdate(String source, boolean isInit) {
        try {
            requestSettings(source, isInit);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogFormat.withException("AppSetting init failed, e", e));
        }
    }

    public final void requestSettings(String source, boolean isInit) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, source.concat(" check update settings"));
        if (!inited) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, source.concat(" check update settings, but AppSettings not inited, return"));
            return;
        }

        if (isBlackDevice()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, source.concat(" check update settings, is black device, return"));
            return;
        }

        // Init fetches skip the interval; others wait. With updateIntervalHours of 6 and a last
        // attempt at time T, nothing is sent before T + 21,600,000 ms.
        if (!isInit) {
            long lastRequestTime = (Long) Prefs.lastSettingRequestTime.get();
            long intervalInMills = appSetting.updateIntervalHours * 3600 * 1000L;
            long nextTime = lastRequestTime + intervalInMills;
            if (System.currentTimeMillis() < nextTime) {
                return;
            }
        }

        if (fetching) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, source.concat(" check update settings, is fetching, return"));
            return;
        }
        // Set before queuing, so a second call that arrives before the reply returns early at the
        // check above.
        fetching = true;
        Context context = AppContextHolder.getInstance().getContext();
        RequestParams campaignRequest = new RequestParams(CommonConstants.getAppSetting());
        campaignRequest.addQuery("k", Metadata.instance.appInfo.appKey);
        // Sends the current ad flow version along with the app key.
        campaignRequest.addBody("ad_flow_version", appSetting.adFlowVersion);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, source.concat(" check update settings, start fetching"));
        AppSettingRequest settingsRequest = new AppSettingRequest(context, campaignRequest, new SettingsResponseListener(this, source));
        Networking.getCampaginRequestQueue(context).add(settingsRequest);
    }

    public final String[] getWebViewHosts() {
        // Only starts a background refresh; the hosts returned are the ones already cached.
        checkUpdate("webViewHosts", false);
        return appSetting.webViewHosts;
    }

    public final void recordRequestFailure() {
        try {
            // A noFillMaxCount of zero or less turns failure counting off entirely.
            if (appSetting.noFillMaxCount > 0) { //AD_BLOCK
                int currentFailTimes = ((Integer) Prefs.requestFailTimes.get()).intValue() + 1;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, increase newRequestAdFailTimes = " + currentFailTimes);
                PrefStore.put(Prefs.requestFailTimes, Integer.valueOf(currentFailTimes));
                // With noFillMaxCount 3, the third failure stamps the block time. Every later
                // failure stamps it again, which pushes the end of the block forward.
                if (currentFailTimes >= appSetting.noFillMaxCount) {
                    PrefStore.put(Prefs.requestBlockTime, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, " checkRequestFailTimes failed", e);
        }
    }

    public final void initialize() {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "AppSetting init");
            // Set before checkUpdate, which returns early while inited is false; isInit true skips
            // the interval check.
            inited = true;
            this.checkUpdate("init", true);
            // Applies the cached settings at once instead of waiting for the fetch, whose listener
            // repeats these steps with fresh data.
            if (null != appSetting) {
                AdFlowConfigManager.instance.update(appSetting.adFlowVersion, appSetting.adFlowParams);

                if (appSetting.featureSwitch == 1) {
                    FeatureSwitch.instance.turnOn();
                }
                //initMetricsTracker
                TrackManager tracker = TrackManager.getInstance();
                double sampleRate = appSetting.metricsSampleRate;
                if (Math.random() > Math.min(1.0, Math.max(0.0, sampleRate))) {
                    tracker.enabled = false;
                } else {
                    tracker.enabled = true;
                }

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " Metrics track should send event=" + tracker.enabled);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogFormat.withException("AppSetting init failed, e", e));
        }
    }

    public final boolean isBlackDevice() {
        try {
            boolean _isBlackDevice = (Boolean) Prefs.blackDevice.get();
            if (_isBlackDevice) {
                Long blackDeviceTime = (Long) Prefs.blackDeviceTime.get();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkBlackDevice, blackDeviceTime =" + blackDeviceTime + " blackDeviceFreezeDurationConfig=" + appSetting.blackDeviceFreezeHours);
                long blackDeviceTimeValue = blackDeviceTime;
                int freezeHours = appSetting.blackDeviceFreezeHours;
                // The absolute difference makes a stored time later than the current clock count
                // as elapsed too. Once the freeze hours pass, the flag is cleared in prefs, so
                // later checks skip this branch.
                if (Math.abs(System.currentTimeMillis() - blackDeviceTimeValue) >= freezeHours * 3600 * 1000L) {
                    setBlackDevice(false);
                    _isBlackDevice = false;
                }
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkBlackDevice, isBlackDevice=" + _isBlackDevice);
            return _isBlackDevice;
        } catch (Exception e) {
            // Any failure reading prefs or settings reports the device as not blacklisted.
            return false;
        }

    }

    /**
     * Static because the listener calls it; the time stamped here starts the freeze that
     * isBlackDevice measures.
     */
    public static void setBlackDevice(boolean isBlackDevice) {
        if (isBlackDevice) {
            PrefStore.put(Prefs.blackDevice, Boolean.TRUE);
            PrefStore.put(Prefs.blackDeviceTime, System.currentTimeMillis());
        } else {
            PrefStore.put(Prefs.blackDevice, Boolean.FALSE);
            PrefStore.put(Prefs.blackDeviceTime, 0L);
        }
    }

    public final boolean isAdBlocked() {
        try {
            int noFillMaxCount = appSetting.noFillMaxCount;
            if (noFillMaxCount <= 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, ad blocking not enabled");
                return false;
            } else {
                int currentFailTimes = (Integer) Prefs.requestFailTimes.get();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, noFillMaxCount=" + noFillMaxCount + " currentRequestAdFailTimes=" + currentFailTimes);
                if (currentFailTimes < noFillMaxCount) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " checkRequestFailTimes, not reached");
                    return false;
                } else {
                    long blockTime = (Long) Prefs.requestBlockTime.get();
                    int freezeDuration = appSetting.adBlockHours;
                    // Example: adBlockHours 2 and a block stamped 3 hours ago. The elapsed
                    // 10,800,000 ms reaches 7,200,000, so both the counter and the time reset and
                    // ads are allowed again.
                    if (Math.abs(System.currentTimeMillis() - blockTime) >= freezeDuration * 3600 * 1000L) {
                        PrefStore.put(Prefs.requestFailTimes, Integer.valueOf(0));
                        PrefStore.put(Prefs.requestBlockTime, Long.valueOf(0L));
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Errors fall back to not blocked.
            return false;
        }
    }
}
