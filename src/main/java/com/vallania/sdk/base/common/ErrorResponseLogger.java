/*
 * Logs every error response at error level under the tag RTAG.
 */
package com.vallania.sdk.base.common;

import android.util.Log;

import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.base.network.volley.w_2;

public final class ErrorResponseLogger implements w_2 {

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("RTAG", "onErrorResponse" + error.toString());
    }
}
