package com.vallania.sdk.base.common;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class CrashReportTask implements Runnable {

    public final String message;

    public CrashReportTask(String msg) {
        this.message = msg;
    }

    @Override
    public final void run() {
        try {
            String msg = "" + this.message;
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "saveException:" + msg);
            if (!TextUtils.isEmpty(msg)) {
                String errorType = CrashCatcher.extractErrorType(msg);
                if (TextUtils.isEmpty(errorType)) {
                    errorType = "UnknownError";
                }
                VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "saveException:" + ("errorType = " + errorType));

                String errorMessage = msg.replaceAll("\u0001", " ");
                TrackEventData trackEventData = new TrackEventData("crash", null)
                        .putData("crash_type", errorType)
                        .putData("crash_info", errorMessage)
                        .putData("is_try_catch", true);
                TrackManager.getInstance().track(trackEventData);
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, th);
        }
    }
}
