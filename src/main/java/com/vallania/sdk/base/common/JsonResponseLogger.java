/*
 * Logs each response, cast to JSONObject, at error level under the tag RTAG.
 */
package com.vallania.sdk.base.common;

import android.util.Log;

import com.vallania.sdk.base.network.volley.x;

import org.json.JSONObject;

public final class JsonResponseLogger implements x {
    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObjectArr = (JSONObject) response;
        Log.e("RTAG", "response" + jsonObjectArr.toString());
    }
}
