/*
 * Installs CrashHandler as the process-wide default uncaught-exception handler and keeps the
 * previous handler for it to forward to. It also pulls a short error type out of a stack-trace
 * string for CrashReportTask.
 */
package com.vallania.sdk.base.common;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 崩溃拦截工具类
 */
public final class CrashCatcher {

    public final AtomicBoolean started = new AtomicBoolean(false);

    public Thread.UncaughtExceptionHandler defaultHandler;

    public final void install() {
        try {
            // getAndSet lets only the first call save and replace the handler, so a repeat call
            // can never save CrashHandler as its own default.
            if (!started.getAndSet(true)) {
                VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "start crash caught");
                //获取现在的异常处理控制器
                this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                //重置处理控制器为自定义捕获控制器
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, e);
        }
    }

    public static String extractErrorType(String message) {
        String errorType = "";
        try {
            // Matches case-insensitively from the start of the first line containing Exception,
            // Error or Death, up to that word. For example, "java.lang.IllegalStateException:
            // boom" gives "java.lang.IllegalStateException".
            Pattern pattern = Pattern.compile(".*?(Exception|Error|Death)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                errorType = matcher.group(0);
            }
            // Removes "Caused by:" and all spaces, so "Caused by: java.io.IOException" becomes
            // "java.io.IOException"; with no match the result stays "", which CrashReportTask
            // replaces with UnknownError.
            if (!TextUtils.isEmpty(errorType)) {
                errorType = errorType.replaceAll("Caused by:", "");
                errorType = errorType.replaceAll(" ", "");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "CrashUtil", e);
        }
        return errorType;
    }

}
