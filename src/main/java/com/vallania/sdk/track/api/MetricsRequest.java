/*
 * Builds the HTTP request that carries a batch of track events and parses its reply. Timeouts come
 * from the metricsApi object of the global config, or from a default DownloadRequestConfig.
 * parseNetworkResponse wraps the reply in a MetricsResponse, the type that ReportResponseListener
 * casts its success value to.
 */
package com.vallania.sdk.track.api;

import android.content.Context;

import com.vallania.sdk.base.common.LogFormat;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.GlobalConfig;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.ResponseParseException;
import com.vallania.sdk.base.network.volley.CacheEntry;
import com.vallania.sdk.base.network.volley.DownloadRequestConfig;
import com.vallania.sdk.base.network.volley.DravivanResponse;
import com.vallania.sdk.base.network.volley.RawNetworkResponse;
import com.vallania.sdk.base.network.volley.TimeoutRetryPolicy;
import com.vallania.sdk.base.network.volley.toolbox.CacheHeaderParser;

import org.json.JSONObject;

public final class MetricsRequest extends DravivanRequest {
    public MetricsRequest(Context context, RequestParams requestParams, ReportResponseListener listener) {
        super(context, requestParams, listener);
        GlobalConfig globalConfig = AppSettingHolder.instance.globalConfig;
        DownloadRequestConfig timeoutConfig;
        // A missing config JSON gives the default config. An exception while reading or building
        // it is logged and also falls back to the default, so the request always gets a retry
        // policy.
        try {
            JSONObject config = globalConfig.getConfigJson();
            if (config != null) {
                JSONObject metricsConfig = config.optJSONObject("metricsApi");
                timeoutConfig = new DownloadRequestConfig(metricsConfig);
            } else {
                timeoutConfig = new DownloadRequestConfig();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogFormat.format("    >> [GlobalConfig] getMetricsRequestTimeOut Failed: ", e));
            timeoutConfig = new DownloadRequestConfig();
        }
        setRetryPolicy(new TimeoutRetryPolicy(timeoutConfig));
    }

    @Override
    public final DravivanResponse parseNetworkResponse(RawNetworkResponse response) {
        MetricsResponse result;
        try {
            result = new MetricsResponse(response);
        } catch (Exception ex) {
            // A ResponseParseException is passed on unchanged and any other exception is wrapped
            // in one, so callers see a single error type.
            if (ex instanceof ResponseParseException) {
                return new DravivanResponse((ResponseParseException) ex);
            }
            return new DravivanResponse(new ResponseParseException(ex));
        }
        // Cache headers are parsed only after the MetricsResponse is built, and they go with it
        // into the success response.
        CacheEntry cacheEntry = CacheHeaderParser.parse(response);
        return new DravivanResponse(result, cacheEntry);
    }
}
