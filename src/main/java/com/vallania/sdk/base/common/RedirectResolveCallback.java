/*
 * Failure callback for the redirect resolution that UrlHandler.handleUrl starts; it ends the
 * redirect state and falls back to the landing page.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class RedirectResolveCallback {
    public final UrlHandler urlHandler;
    public final Context context;
    public final String url;

    public RedirectResolveCallback(UrlHandler urlHandler, Context context, String url) {
        this.urlHandler = urlHandler;
        this.context = context;
        this.url = url;
    }

    public final void onResolveFailed(String url, Exception e) {
        // Clearing redirecting lets onHandled be reported again, and the fallback receives the
        // original click URL rather than the failing URL passed in.
        urlHandler.redirecting = false;
        urlHandler.openLandingPage(this.url, null);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url, failed message = ".concat(url));
    }


}
