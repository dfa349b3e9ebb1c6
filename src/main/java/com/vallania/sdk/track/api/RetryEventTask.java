/*
 * Runs when the request for a batch fails with a network error. Every non-null event is marked
 * with state 3 and the retry type, and the whole list, nulls included, is inserted into the
 * database again for a later send.
 */
package com.vallania.sdk.track.api;

import com.vallania.sdk.base.common.LogFormat;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventType;

import java.util.ArrayList;

public final class RetryEventTask implements Runnable {

    public final ReportResponseListener data;

    public RetryEventTask(ReportResponseListener data) {
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            // Mark the events as retries and store them again
            ArrayList<TrackEvent> events = data.events;
            if (!events.isEmpty()) {
                for (int i = 0; i < events.size(); i++) {
                    TrackEvent event = events.get(i);
                    if (event == null) {
                        continue;
                    }
                    event.state = 3;
                    event.type = TrackEventType.TRACK_EVENT_TYPE_RETRY;
                }
            }
            // Unlike ReportResponseTask there is no status to check, so the insert always runs; a
            // failure only logs.
            data.dispatcher.database.insert(data.events);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("insertTrackEventSync error :", e));
        }
    }
}
