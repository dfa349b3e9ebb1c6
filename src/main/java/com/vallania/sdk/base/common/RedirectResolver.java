/*
 * Follows HTTP redirects for one URL on a background AsyncTask and hands the final URL to the
 * caller's UrlHandler. startResolve builds a task and runs it on the shared thread pool.
 * doInBackground then loops, calling requestRedirectLocation once per hop until a stop condition
 * is met, while a main-thread Handler holds a timeout task due after timeoutMillis. onPostExecute
 * and onCancelled run on the main thread and clear that pending task. They then pass the result,
 * or the last known currentUrl, to the handler, or report failure. timedOut and currentUrl are
 * shared between the background loop and these main-thread callbacks.
 */
package com.vallania.sdk.base.common;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.GlobalConfig;
import com.vallania.sdk.base.network.volley.v_2;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.RealCall;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.b0_2;
import com.vallania.sdk.okhttp3.internal.c_2;
import com.vallania.sdk.okhttp3.internal.connection.Transmitter;
import com.vallania.sdk.okhttp3.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RedirectResolver extends AsyncTask<String, Void, String> {
    
    /**
     * Receives the outcome: its urlHandler and context get the resolved URL, and onResolveFailed
     * gets failures.
     */
    public final RedirectResolveCallback listener;
    
    /**
     * Read between hops and in onPostExecute; once true, the loop returns early and onPostExecute
     * delivers nothing.
     */
    public boolean timedOut = false;
    /**
     * The URL being resolved, replaced after each hop; onCancelled falls back to it when there is
     * no result.
     */
    public String currentUrl = null;
    /**
     * Caps loop iterations, and failed attempts count toward it as well as real redirects.
     */
    public final int maxRedirects;
    public final long timeoutMillis;
    public final Handler handler;

    public RedirectResolver(final int maxRedirects, final long timeoutMillis, final RedirectResolveCallback listener) {
        // Bound to the main looper, so the timeout task runs on the main thread whatever the
        // background loop is doing.
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
        this.maxRedirects = maxRedirects;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Each call makes a fresh task, since an AsyncTask instance can only be executed once.
     */
    public static void startResolve(final String url, final int maxRedirect, final long timeoutMillis, final RedirectResolveCallback callback) {
        final RedirectResolver task = new RedirectResolver(maxRedirect, timeoutMillis, callback);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
        catch (Exception e) {
            // Any exception thrown while scheduling the task is reported straight to the callback
            // instead of propagating.
            callback.onResolveFailed("Failed to resolve url", e);
        }
    }

    
    @Override
    public final String doInBackground(final String... params) {
        // With no URL the result is null, so onPostExecute routes to onCancelled, which reports
        // failure because currentUrl is still empty.
        if (params == null || params.length == 0) {
            return null;
        }

        final long startTime = System.currentTimeMillis();

        final GlobalConfig globalConfig = AppSettingHolder.instance.globalConfig;
        // Hosts listed under notRedirectHost are treated as final; non-string entries are skipped,
        // and a config error leaves the list empty so resolution proceeds.
        final List<String> notRedirectHosts = new ArrayList<>();
        try {
            final JSONObject config = globalConfig.getConfigJson();
            if (config != null) {
                final JSONArray hosts = config.optJSONArray("notRedirectHost");
                if (hosts != null) {
                    for (int i = 0; i < hosts.length(); i++) {
                        final Object host = hosts.get(i);
                        if (host instanceof String) {
                            notRedirectHosts.add((String) host);
                        }
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [GlobalConfig] getNotRedirectHost Failed: ", e));
        }

        int redirectCount = 0;

        String previousUrl = null;
        String response = null;
        try {

            // State is reset and any earlier pending timeout removed before a new one is posted,
            // so only this run's timer is live.
            currentUrl = params[0];
            timedOut = false;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new RedirectTimeoutTask(this), timeoutMillis);

            // The loop ends when currentUrl becomes empty, which requestRedirectLocation returns
            // for a 2xx answer, or after maxRedirects iterations. Example with maxRedirects 3: A
            // answers 302 to B, then B answers 200; after pass 1 previousUrl=A and currentUrl=B,
            // after pass 2 previousUrl=B and currentUrl="", so the result is B.
            while (!TextUtils.isEmpty(currentUrl) &&
                    redirectCount < maxRedirects) {

                // URLs that OPEN_NATIVE_BROWSER can handle are returned as-is, without any
                // request.
                if (UrlAction.OPEN_NATIVE_BROWSER.canHandle(Uri.parse(currentUrl))) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect finished,  can handle by OPEN_NATIVE_BROWSER");
                    return currentUrl;
                }
                if (timedOut) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect finished,     timeouted, return");
                    return currentUrl;
                }
                // A URL with no host yields null here, which never matches the string list.
                final String host = Uri.parse(currentUrl).getHost();
                if (notRedirectHosts.contains(host)) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect finished,  host is no redirect, " + host);
                    return currentUrl;
                }
                // Saved because a 2xx hop blanks currentUrl, leaving previousUrl as the final
                // address.
                previousUrl = currentUrl;
                try {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, this.hashCode() + "  Redirect start, index = " + redirectCount);
                    currentUrl = requestRedirectLocation(currentUrl);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect success, previousUrl=" + previousUrl + ", locationUrl=" + currentUrl);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect failed, retry, e = " + e);
                }
                redirectCount++;
            }
            // the last requested url is the one that did not redirect any further; a chain cut off
            // by maxRedirects ends at the newest location learned
            response = TextUtils.isEmpty(currentUrl) ? previousUrl : currentUrl;
        } catch (Exception e) {
            // An exception outside the per-hop try leaves response null, so onPostExecute falls
            // back through onCancelled.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "request ex=" + e);
        } finally {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect finally, redirectCount = " + redirectCount);
        }
        return response;
    }


    
    @Override
    public final void onPostExecute(String response) {
        super.onPostExecute(response);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved success, resolvedUrl=" + response);
        // Removes the still-pending timeout task now that the background work is done.
        handler.removeCallbacksAndMessages(null);

        if (timedOut) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved success, but task is timeout");
            return;
        }

        if (!isCancelled() && response != null) {
            final RedirectResolveCallback callback = listener;
            // resolving is cleared before the handler is given the URL.
            callback.urlHandler.resolving = false;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url, success");
            final UrlHandler urlHandler = callback.urlHandler;
            urlHandler.handleResolvedUrl(callback.context, response, urlHandler.resultListener);
        } else {
            // A cancelled task or a null result still hands over currentUrl when there is one.
            onCancelled();
        }
    }
    
    @Override
    public final void onCancelled() {
        super.onCancelled();
        handler.removeCallbacksAndMessages(null);

        // An empty currentUrl means nothing was reached, so failure is reported; otherwise the
        // last URL reached is used as the result.
        if (TextUtils.isEmpty(currentUrl)) {
            listener.onResolveFailed("Task for resolving url was cancelled", null);
        } else {
            final RedirectResolveCallback callback = listener;
            final String resolvedUrl = currentUrl;
            callback.urlHandler.resolving = false;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url, success");
            final UrlHandler urlHandler = callback.urlHandler;
            urlHandler.handleResolvedUrl(callback.context, resolvedUrl, urlHandler.resultListener);
        }
    }
    
    /**
     * Issues one request for url and classifies the status: an empty string for 2xx, the Location
     * header for 3xx, and an exception for anything else.
     */
    public static String requestRedirectLocation(final String url) throws Exception {
        String location = "";

        final x okHttpClientBuilder = new x();

        okHttpClientBuilder.r = false;
        okHttpClientBuilder.s = false;
        final GlobalConfig globalConfig = AppSettingHolder.instance.globalConfig;
        v_2 otherTimeoutConfig = globalConfig.getOtherTimeoutConfig();
        long connectTimeout = otherTimeoutConfig.a;
        long readTimeout = otherTimeoutConfig.b;
        long writeTimeout = otherTimeoutConfig.c;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        okHttpClientBuilder.u = c_2.a(connectTimeout, timeUnit);
        okHttpClientBuilder.v = c_2.a(readTimeout, timeUnit);
        okHttpClientBuilder.w = c_2.a(writeTimeout, timeUnit);
        Request request = new b0_2().a(url).a();
        try {
            OkHttpClient okHttpClient = new OkHttpClient(okHttpClientBuilder);
            RealCall mCall = new RealCall(okHttpClient, request);
            mCall.transmitter = new Transmitter(okHttpClient, mCall);
            // try-with-resources closes the response on every branch, including the throw.
            try (final Response response = mCall.execute()) {
                final int responseCode = response.code;
                // 200 to 299: the page itself answered, so the empty location tells the caller's
                // loop to stop.
                if (responseCode >= HttpsURLConnection.HTTP_OK && responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {
                    // no redirect: the location stays empty
                } else if (responseCode >= HttpsURLConnection.HTTP_MULT_CHOICE && responseCode < 400) {
                    location = response.header("Location");
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved success, location url = " + location);
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved error, code = " + responseCode);
                    // Any other status, such as 404, throws; the per-hop catch in doInBackground
                    // turns that into a retry.
                    throw new Exception("Resolved url error, responseCode = " + response + "  url = " + url);
                }
            }
        }catch (Exception e ){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("Resolved error, e = ", e));
            // Rethrown after logging so the caller sees the failure.
            throw e;
        }

            return location;
    }
}
