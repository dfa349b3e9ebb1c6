/*
 * Uncaught-exception handler, installed by CrashCatcher, that reports crashes touching SDK classes
 * and then passes the crash on. For the first stack frame whose class name contains "dravivan", it
 * turns the stack trace into text and submits a CrashReportTask to the shared TaskExecutorHolder
 * executor. The text is empty when an UnknownHostException appears anywhere in the cause chain.
 * Afterwards it forwards to the handler CrashCatcher saved before installing this one, or kills
 * the process when there was none.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.thread.TaskExecutorHolder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final CrashCatcher crashCatcher;

    public CrashHandler(CrashCatcher crashCatcher) {
        this.crashCatcher = crashCatcher;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "uncaughtException");
        if (ex != null) {
            StackTraceElement[] stackTraces = ex.getStackTrace();
            // 仅上报堆栈中包含SDK类的异常
            for (StackTraceElement stackTrace : stackTraces) {
                // Only the first matching frame counts, because the loop breaks after submitting
                // one report, so a trace with many SDK frames still yields a single task.
                if (stackTrace.getClassName().contains("dravivan")) {
                    String errorMsg;
                    try {
                        // The wrapper has ex as its cause, so the walk below checks ex and every
                        // cause beneath it for an UnknownHostException.
                        Throwable throwable = new Throwable(VallaNiaAds.getSDKVersion(), ex);
                        while (throwable != null && !(throwable instanceof UnknownHostException)) {
                            throwable = throwable.getCause();
                        }
                        if (throwable != null) {
                            // 异常链中含UnknownHostException时不上报堆栈
                            errorMsg = "";
                        } else {
                            StringWriter writer = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(writer);
                            ex.printStackTrace(printWriter);
                            printWriter.flush();
                            errorMsg = writer.toString();
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                ExceptionMessages.format("    >> [CrashUtil]  getStackTraceString Failed: ", e));
                        errorMsg = "";
                    }
                    if (errorMsg == null) {
                        break;
                    }
                    // An empty errorMsg is still submitted, but CrashReportTask tracks nothing for
                    // empty text, so network failures and failed renders send no event.
                    CrashReportTask crashReportTask = new CrashReportTask(errorMsg);
                    // Double-checked creation under the class lock means two threads crashing at
                    // once still share a single executor holder.
                    if (TaskExecutorHolder.instance == null) {
                        synchronized (TaskExecutorHolder.class) {
                            if (TaskExecutorHolder.instance == null) {
                                TaskExecutorHolder.instance = new TaskExecutorHolder();
                            }
                        }
                    }
                    TaskExecutorHolder.instance.executor.submit(crashReportTask);
                    break;
                }
            }
        }
        // The saved handler is called whether or not a report was submitted, so the platform's or
        // app's own crash handling still runs.
        Thread.UncaughtExceptionHandler defaultHandler = crashCatcher.defaultHandler;
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // 杀死该应用进程
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        ExceptionMessages.format("    >> [CrashUtil]  killProcessAndExit Failed: ", e));
            }
        }
    }
}
