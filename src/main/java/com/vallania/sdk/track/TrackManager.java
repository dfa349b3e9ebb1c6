/*
 * Sends TrackEventData to the logging API provider under the name collect. The provider and the
 * static ReportTask are set up only when the SDK is initialized. getInstance returns the shared
 * instance in that case and a new, unshared manager otherwise.
 */
package com.vallania.sdk.track;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogFormat;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.LoggingApiProvider;
import util.ListUtils;

import java.util.List;

public final class TrackManager {

    public LoggingApiProvider loggingApiProvider;
    public static ReportTask reportTask;

    public static final List trackEventNames = ListUtils.of(
            "load",
            "load_success",
            "load_failed",
            "show",
            "imp",
            "reward",
            "show_failed",
            "click"

    );

    /**
     * While true, every event passes the name check in track; when false, only names in
     * trackEventNames pass.
     */
    public boolean enabled = true;

    public TrackManager() {
        if (VallaNiaAds.isSdkInitialized()) {
            reportTask = new ReportTask();
            ApiProviderManager manager = ApiProviderManager.getInstance();
            if (manager.loggingApiProvider == null) {
                manager.loggingApiProvider = new LoggingApiProvider();
            }
            loggingApiProvider = manager.loggingApiProvider;
        }
    }

    public static TrackManager getInstance() {
        try {
            if (VallaNiaAds.isSdkInitialized()) {
                return TrackManagerHolder.instance;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> TrackManager getInstance failed: ", e));
        }
        // This fallback's constructor checks initialization again, so its loggingApiProvider stays
        // null unless the SDK finished initializing in between, and track then logs and returns.
        return new TrackManager();
    }

    public final void track(TrackEventData data) {
        try {
            String name = data.eventName;
            // Devices for which isBlackDevice returns true are never tracked, whatever the name or
            // the enabled flag.
            if (((!TextUtils.isEmpty(name) && trackEventNames.contains(name)) || enabled)
                    && !AppSettingHolder.instance.isBlackDevice()) {
                // The provider comes from getInstance rather than from this object, so a manager
                // created before initialization still sends once the SDK is initialized.
                TrackManager instance = TrackManager.getInstance();
                if (instance.loggingApiProvider == null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Metrics track failed,loggingApiProvider is null!");
                    return;
                }
                instance.loggingApiProvider.log("collect", data, null, null, true, null);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, e);
        }
    }
}
