/*
 * Runs a resumable HTTP download through OkHttp and exposes the response's status, headers, body
 * stream, ETag and length. connect must run first: it builds a client with timeouts from the
 * global "fileDownload" settings, sends a request whose Range header starts at the request's
 * offset, and stores the response in the field every other accessor reads. Any accessor called
 * before connect dereferences a null response.
 */
package com.vallania.sdk.base.common.download.httpclient;

import com.vallania.sdk.base.common.LogFormat;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.download.request.DownloadRequest;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.GlobalConfig;
import com.vallania.sdk.base.network.volley.DownloadRequestConfig;
import com.vallania.sdk.okhttp3.Call;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;
import com.vallania.sdk.okhttp3.Headers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class OkHttpConnection implements HttpConnection {
    public Response response;
    public OkHttpClient client;

    @Override
    public final void connect(DownloadRequest downloadRequest) throws IOException {
        DownloadRequestConfig config;
        GlobalConfig globalConfig = AppSettingHolder.instance.globalConfig;
        try {
            JSONObject timeoutsConfig = globalConfig.getTimeoutsConfig();
            // If the timeouts object is absent or reading it throws, the no-argument
            // DownloadRequestConfig is used, so a config failure never stops the download.
            if (timeoutsConfig != null) {
                config = new DownloadRequestConfig(timeoutsConfig.optJSONObject("fileDownload"));
            } else {
                config = new DownloadRequestConfig();
            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,LogFormat.format("    >> [GlobalConfig] getDownloadRequestTimeOut Failed: ",e));
            config = new DownloadRequestConfig();
        }
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.readTimeout(config.readTimeout, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS);
        client = new OkHttpClient(okHttpClientBuilder);
        final String rangeKey = "Range";
        Locale locale = Locale.ENGLISH;
        // This is an open-ended range: offset 1024 gives "bytes=1024-", asking for every byte from
        // 1024 on. The ENGLISH locale keeps the digits ASCII.
        String rangeStr = String.format(locale, "bytes=%d-", downloadRequest.offset);

        Request request = new Request.Builder()
                .url(downloadRequest.url)
                .header(rangeKey, rangeStr)
                .build();

        Call call = client.newCall(request);
        // execute blocks the calling thread until the response arrives or a timeout fires, and its
        // IOException reaches the caller.
        response = call.execute();
    }

    /**
     * Groups values under lowercased names in arrival order, so a repeated header keeps every
     * value in one list.
     */
    public final TreeMap getHeaders() {
        Headers headers = response.headers;
        TreeMap<String, List<String>> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // namesAndValues holds name/value pairs back to back
        int size = headers.namesAndValues.length / 2;
        for (int i = 0; i < size; i++) {
            // Pair i has its name at i*2 and its value at i*2+1, which value(i) reads.
            String name = headers.namesAndValues[i * 2].toLowerCase(Locale.US);
            List<String> values = headerMap.get(name);
            if (values == null) {
                values = new ArrayList<>(2);
                headerMap.put(name, values);
            }
            values.add(headers.value(i));
        }
        return headerMap;
    }

    public final ResponseInputStream getInputStream() throws IOException {
        try {
            ResponseBody responseBody = response.body;
            if (responseBody != null) {
                return new ResponseInputStream(responseBody.source().inputStream(), response);
            } else {
                throw new IOException("getInputStream error, body is empty");
            }
        } catch (Exception e) {
            // Every failure, including the empty-body case just above, is rewrapped as one
            // IOException carrying the cause's text.
            throw new IOException(LogFormat.format("getInputStream error, ", e));
        }
    }

    @Override
    public final Object clone() {
        // The copy is unconnected and shares neither client nor response.
        return new OkHttpConnection();
    }

    public final int getResponseCode() {
        return response.code;
    }

    public final String getETag() {
        return response.header("ETag");
    }

    public final long getContentLength() {
        try {
            // A missing header makes parseLong throw, so an absent or non-numeric length yields
            // -1.
            return Long.parseLong(response.header("Content-Length"));
        } catch (Exception e) {
            return -1L;
        }
    }
}
