/*
 * Applies the server's answer to a sent batch. Any 2xx status deletes the batch's events from the
 * database; any other status marks them as retries and inserts them again.
 */
package com.vallania.sdk.track.api;

import com.vallania.sdk.base.common.LogFormat;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventType;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class ReportResponseTask implements Runnable {
    public final MetricsResponse response;
    public final ReportResponseListener data;

    public ReportResponseTask(ReportResponseListener data, MetricsResponse response) {
        this.data = data;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            int code = response.statusCode;
            // For example, 200 or 204 delete the events, while 304 or 500 reinsert them.
            if (code < HttpURLConnection.HTTP_OK ||
                    code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                // Mark the events as retries and store them again
                ArrayList<TrackEvent> events = data.events;
                if (!events.isEmpty()) {
                    for (int i = 0; i < events.size(); i++) {
                        TrackEvent event = events.get(i);
                        if (event == null) {
                            continue;
                        }
                        // State 3 and the retry type are stored with the rows, so a later send
                        // reports the retry type's ordinal in its retry field.
                        event.state = 3;
                        event.type = TrackEventType.TRACK_EVENT_TYPE_RETRY;
                    }
                }
                data.dispatcher.database.insert(data.events);
            } else if (!data.events.isEmpty()) {
                data.dispatcher.database.delete(data.events);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("dealEventSendSuccess error :", e));
        }
    }
}
