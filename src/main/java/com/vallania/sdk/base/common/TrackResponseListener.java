/*
 * Finishes one tracking request for url by updating TrackHandler's static bookkeeping. On error it
 * stores a TrackResult carrying the error message. On success it stores a TrackResult with the
 * false flag and an expiry time of now plus delaySeconds. Both paths call release and remove url
 * from requestingUrls. Exceptions during this bookkeeping are logged and never rethrown to the
 * caller.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.TrackResult;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.base.network.volley.toolbox.e_2;
import com.vallania.sdk.track.api.TrackResponse;

import java.util.Date;

public final class TrackResponseListener implements DravivanRequest.Listener {

    /**
     * Key under which the result, the expiry time and the in-flight entry are recorded.
     */
    public final String url;
    /**
     * Seconds added to the success time to give the expiry stored in expireTimes.
     */
    public final int delaySeconds;

    public TrackResponseListener(final String url, final int delaySeconds) {
        this.url = url;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        try {
            // A null error is stored with an empty message.
            final String errorMessage = error != null ? error.getMessage() : "";

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackHandler, start Resolved Url, failed message = " + errorMessage);

            TrackHandler.saveResult(url, new TrackResult(url, errorMessage));

            // Releasing url and removing it from requestingUrls end the in-flight state for it.
            TrackHandler.release(url);
            TrackHandler.requestingUrls.remove(url);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format(
                    "    >> [TrackHandler] makeTrackingHttpRequest onErrorResponse call back Failed: "
                    , e));
        }
    }

    @Override
    public final void onSuccessResponse(final Object result) {
        // This cast sits outside the try, so a wrong result type throws instead of being logged.
        final TrackResponse response = (TrackResponse) result;
        try {

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackHandler, start Resolved Url, success, response = " + response);


            TrackHandler.saveResult(url, new TrackResult(url, false));

            final long currentTimeMillis = System.currentTimeMillis();
            // 1000L makes the product long, so a large delaySeconds does not overflow int; for
            // example, 30 seconds at now=1,000,000 gives 1,030,000.
            final long resultTime = delaySeconds *1000L + currentTimeMillis;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackHandler, start Resolved Url, success, time = " + e_2.a(new Date(resultTime)));
            TrackHandler.expireTimes.put(url, resultTime);

            // On success too, url is released and no longer counts as requesting.
            TrackHandler.release(url);
            TrackHandler.requestingUrls.remove(url);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format(
                    "    >> [TrackHandler] makeTrackingHttpRequest onSuccessResponse call back Failed: "
                    , e));
        }
    }
}
