/*
 * Handles the reply to a settings fetch started by AppSettings.requestSettings. Both outcomes
 * clear the owner's fetching flag and stamp the last request time, so the refresh interval counts
 * from the latest attempt, whether it worked or not. On success the reply either marks the device
 * blacklisted and stops there, or it replaces the cached settings and saves them as JSON. It then
 * re-applies the feature switch, metrics sampling, ad flow config and global config.
 */
package com.vallania.sdk.base.common.setting;

import android.text.TextUtils;

import com.vallania.sdk.base.common.FeatureSwitch;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.Prefs;
import com.vallania.sdk.base.network.AppSettingData;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.flow.config.AdFlowConfigManager;
import com.vallania.sdk.track.TrackManager;

public final class SettingsResponseListener implements DravivanRequest.Listener {
    /**
     * Caller label put in front of log lines, such as "init" or "webViewHosts".
     */
    public final String source;
    public final AppSettings settings;

    public SettingsResponseListener(AppSettings settings, String source) {
        this.settings = settings;
        this.source = source;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, volleyError);
        // Cleared here so that the next checkUpdate can start a new request. Recording the time
        // means a failed fetch also waits a full interval before a non-init retry.
        settings.fetching = false;
        PrefStore.put(Prefs.lastSettingRequestTime, System.currentTimeMillis());
    }

    @Override
    public final void onSuccessResponse(Object response) {
        AppSettingData appSetting = (AppSettingData) response;
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, source + " : " + appSetting);
        settings.fetching = false;
        PrefStore.put(Prefs.lastSettingRequestTime, System.currentTimeMillis());

        if (appSetting == null) {
            return;
        }

        // A flagged device keeps its old settings: the return skips storing and applying this
        // reply, and requestSettings refuses further fetches until the freeze window ends.
        if (appSetting.blackDeviceFlag == 1) {
            AppSettings.setBlackDevice(true);
            return;
        } else {
            AppSettings.setBlackDevice(false);
        }

        // The previous settings are kept only to compare ad flow versions below.
        AppSettingData mOldAppSetting = settings.appSetting;
        settings.appSetting = appSetting;

        PrefStore.put(Prefs.appSettingJson, AppSettingData.toJson(appSetting));

        if (settings.appSetting.featureSwitch == 1) {
            FeatureSwitch.instance.turnOn();
        }

        //initMetricsTracker
        TrackManager tracker = TrackManager.getInstance();
        double sampleRate = settings.appSetting.metricsSampleRate;
        // With a rate of 0.25, Math.random() in [0,1) exceeds it about 75% of the time, so the
        // tracker is on in about a quarter of cases. Rates are clamped, so a rate of 1.0 or more
        // always enables it.
        if (Math.random() > Math.min(1.0, Math.max(0.0, sampleRate))) {
            tracker.enabled = false;
        } else {
            tracker.enabled = true;
        }

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " Metrics track should send event=" + tracker.enabled);
        // Ad flow config is reloaded only when the version string differs; TextUtils.equals treats
        // two nulls as equal.
        if (!TextUtils.equals(mOldAppSetting.adFlowVersion, appSetting.adFlowVersion)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, source.concat(" check update settings, ad flow version changed, request new"));
            AdFlowConfigManager.instance.update(appSetting.adFlowVersion, appSetting.adFlowParams);
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, source.concat(" check update settings, ad flow version not changed"));
        }
        settings.globalConfig.updateConfig(appSetting.globalConfig);
    }
}
