/*
 * Receives the outcome of one event batch request and moves the database work onto the
 * dispatcher's executor: a parsed response goes to ReportResponseTask, a network error to
 * RetryEventTask.
 */
package com.vallania.sdk.track.api;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ObjectUtils;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;

public final class ReportResponseListener implements DravivanRequest.Listener {
    public final TrackDispatcher dispatcher;
    /**
     * The same list that was sent, which the tasks later delete or reinsert.
     */
    public final ArrayList<TrackEvent> events;

    public ReportResponseListener(TrackDispatcher dispatcher, ArrayList<TrackEvent> events) {
        this.dispatcher = dispatcher;
        this.events = events;
    }

    @Override
    public final void onSuccessResponse(Object response) {
        // The cast relies on MetricsRequest.parseNetworkResponse producing a MetricsResponse. A
        // null response only logs, so its events are neither deleted nor reinserted.
        MetricsResponse newResponse = (MetricsResponse) response;
        if (ObjectUtils.isNull(newResponse)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track response is null");
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track response :", newResponse);
        dispatcher.executor.submit(new ReportResponseTask(this, newResponse));
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track error :" + error);
        dispatcher.executor.submit(new RetryEventTask(this));
    }


}
