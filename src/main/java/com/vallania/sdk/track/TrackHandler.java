/*
 * Runs tracking events through two messages on this handler's looper. A what 0 message serializes
 * its TrackEvent through the type's serializer and posts the result back here as what 1. A what 1
 * message hands the event to the report dispatcher's handler as message 10011, or submits an
 * EventReportTask to the shared TrackDispatcher pool when that dispatcher has no handler thread.
 */
package com.vallania.sdk.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ObjectUtils;
import com.vallania.sdk.track.api.EventReportTask;
import com.vallania.sdk.track.api.TrackDispatcher;
import com.vallania.sdk.track.api.TrackDispatcherHolder;
import com.vallania.sdk.track.reporter.EventReporter;
import com.vallania.sdk.track.reporter.ReportDispatcher;
import com.vallania.sdk.track.reporter.ReportStrategy;
import com.vallania.sdk.track.reporter.ReporterConfig;
import com.vallania.sdk.track.reporter.ReporterType;

public final class TrackHandler extends Handler {

    public final EventReporter reporter;

    public TrackHandler(Looper looper) {
        super(looper);
        // The strategy is created once on the shared default config, so every later handler builds
        // its EventReporter with that same object.
        ReporterConfig type = ReporterType.REPORTER_TYPE_DEFAULT;
        if (ObjectUtils.isNull(type.reportStrategy)) {
            type.reportStrategy = new ReportStrategy();
        }
        ReportStrategy strategy = type.reportStrategy;
        reporter = new EventReporter(strategy);
    }

    @Override
    public final void handleMessage(Message msg) {
        TrackEvent event = null;
        // An obj that is not a TrackEvent throws on the cast, which is swallowed and leaves event
        // null, so such messages and events without a type are dropped before the switch.
        try {
            if (!ObjectUtils.isNull(msg.obj)) {
                event = (TrackEvent) msg.obj;
            }
        } catch (Exception ignored) {
        }
        if (ObjectUtils.isNull(event) || ObjectUtils.isNull(event.type)) return;
        switch (msg.what) {
            // The serializer's result becomes the obj of the what 1 message, so it has to be a
            // TrackEvent with a type or the checks above drop it.
            case 0:
                /**
                 * 解析数据，序列化通用 data 数据
                 * */
                obtainMessage(1,
                        event.type.getSerializer().serialize(event)).sendToTarget();
                break;
            // With no reporter or no report dispatcher the event is dropped without a log.
            case 1:
                /**
                 * Hand the event to the report handler, or submit it directly
                 * when the report handler is not available.
                 * */
                if (!ObjectUtils.isNull(reporter) && !ObjectUtils.isNull(reporter.dispatcher)) {
                    ReportDispatcher dispatcher = reporter.dispatcher;
                    Message reportMessage = Message.obtain();
                    try {
                        // The handler thread check and the send happen under the dispatcher's
                        // lock, so other code locking the same dispatcher cannot change it in
                        // between.
                        synchronized (dispatcher) {
                            if (ObjectUtils.isNull(dispatcher.handlerThread) || ObjectUtils.isNull(reportMessage)) {
                                TrackDispatcher trackDispatcher = TrackDispatcherHolder.dispatcher;
                                trackDispatcher.executor.submit(new EventReportTask(trackDispatcher, event));
                            } else {
                                reportMessage.what = 10011;
                                reportMessage.obj = event;
                                dispatcher.handler.sendMessage(reportMessage);
                            }
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, "RuntimeUtil:reportEvent:", e.toString());
                    }
                }
                break;
        }
    }
}
