/*
 * Listener that logs a successful RequestResult or a VolleyError at the DEVELOP level.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.RequestResult;
import com.vallania.sdk.base.network.volley.VolleyError;

public final class LoggingListener implements DravivanRequest.Listener {
    
    @Override
    public final void onSuccessResponse(final Object response) {
        // Throws ClassCastException if the response is not a RequestResult.
        final RequestResult result = (RequestResult) response;
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, result);
    }
    
    @Override
    public final void onErrorResponse(final VolleyError error) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, error);
    }
}
