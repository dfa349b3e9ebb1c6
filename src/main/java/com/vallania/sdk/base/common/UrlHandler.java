/*
 * Routes an ad click URL to the first UrlAction that accepts it and reports the outcome to a
 * UrlResultListener. handleUrl dispatches a precomputed params "finalUrl" at once; otherwise it
 * resolves the click URL through RedirectResolver, and a resolution failure comes back through
 * openLandingPage. dispatchUrl tries the ordered actions, and openLandingPage is the fallback that
 * opens "landingPageUrl" or reports onUnhandled. The handled and redirecting flags are shared with
 * actions and the redirect callback.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ObjectUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;

public final class UrlHandler {
    public static final NoopUrlResultListener noopListener = new NoopUrlResultListener();

    public static final EmptyUrlOptions noopOptions = new EmptyUrlOptions();

    /**
     * This is the same set object as the builder's, so its insertion order is the order in which
     * dispatchUrl tries actions.
     */
    public final LinkedHashSet<UrlAction> handlers;

    public final UrlResultListener listener;

    public final EmptyUrlOptions options;

    /*
     * Guards against multiple handled callbacks per click.
     */
    public boolean handled;

    /**
     * Stays true while a redirect resolution is pending; while it is set, dispatchUrl reports no
     * onHandled, and RedirectResolveCallback clears it on failure.
     */
    public boolean redirecting;

    public final HashMap params;

    public UrlHandler(final UrlHandlerBuilder urlHandlerBuilder) {
        handlers = urlHandlerBuilder.handlers;
        listener = urlHandlerBuilder.listener;
        options = urlHandlerBuilder.options;
        handled = false;
        redirecting = false;
        params = urlHandlerBuilder.params;
    }

    /**
     * Dispatches this handler's URLs in order until one is successful.
     */
    public final void handleUrl(Context context, String url) {
        String finalUrl = "";
        if (params != null) {
            finalUrl = (String) params.get("finalUrl");
        }
        // A non-empty finalUrl skips redirect resolution, and an empty click URL goes straight to
        // the landing page with no failed action.
        if (!TextUtils.isEmpty(finalUrl)) {
            dispatchUrl(context, finalUrl, params);
        } else if (TextUtils.isEmpty(url)) {
            openLandingPage(url, null);
        } else {
            // A redirect count of zero or below turns resolution off, and the raw URL is
            // dispatched instead.
            int maxRedirCount =
                    params == null ? 10 : ObjectUtils.toInt(params.get("redirectTimes"), 10);
            if (maxRedirCount <= 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, not Resolved Url, handle directly");
                dispatchUrl(context, url, params);
                return;
            }

            // The timeout starts at 1000 and changes only for a Long or a numeric String. For
            // example, "1500" gives 1500, "abc" falls back to 1000, and an Integer is ignored,
            // leaving 1000.
            long redirectTimeout = 1000;
            Object obj = params == null ? null : params.get("redirectTimeOut");
            if (obj != null) {
                try {
                    if (obj instanceof Long) {
                        redirectTimeout = (long) obj;
                    } else if (obj instanceof String) {
                        int time = Integer.parseInt((String) obj);
                        redirectTimeout = time;
                    }
                } catch (Exception e) {
                    redirectTimeout = 1000;
                }
            }

            RedirectResolveCallback callback = new RedirectResolveCallback(this, context, url);
            RedirectResolver.startResolve(url, maxRedirCount, redirectTimeout, callback);
            redirecting = true;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url");
        }
    }

    public final void dispatchUrl(Context context, String url, HashMap params) {
        if (TextUtils.isEmpty(url)) {
            openLandingPage(url, null);
            return;
        }
        UrlAction failedUrlAction = UrlAction.NOOP;
        final Uri uri = Uri.parse(url);

        // Actions are tried in set order, and the first matching action whose handle call does not
        // throw ends the search.
        for (final UrlAction action : handlers) {
            if (action.matches(uri)) {
                try {
                    action.handle(context, uri, this);

                    // Some actions trigger onHandled() internally. Others go through a redirect cycle,
                    // and in this case onHandled() should not be called.
                    if (!handled && !redirecting
                            && !UrlAction.IGNORE_ABOUT_SCHEME.equals(action)
                            && !UrlAction.HANDLE_DRAVIVAN_SCHEME.equals(action)) {
                        // For OPEN_DEFAULT_URL with params the reported URL is defaultUrl from the
                        // params argument instead of the click URL; setting handled afterwards
                        // blocks a second onHandled.
                        String reportedUrl = uri.toString();
                        // 默认链接动作上报defaultUrl
                        if (action == UrlAction.OPEN_DEFAULT_URL && params != null) {
                            reportedUrl = (String) params.get("defaultUrl");
                        }

                        listener.onHandled(reportedUrl, action);
                        this.handled = true;
                    }
                    return;
                } catch (Exception e) {
                    // A throwing action is remembered and the loop moves on to the next match, so
                    // only the last failure reaches onUnhandled.
                    failedUrlAction = action;
                }
            }
        }
        // Reached when no action matched or every match threw; failedUrlAction is then NOOP or the
        // last action that threw.
        openLandingPage(url, failedUrlAction);
    }

    public final void openLandingPage(String url, UrlAction failedUrlAction) {
        boolean landingPageResult = false;
        // Reads the params field instead of dispatchUrl's argument, and opens with the application
        // context from AppContextHolder instead of the caller's context.
        if (params != null && params.containsKey("landingPageUrl")) {
            String landingPageUrl = (String) params.get("landingPageUrl");
            if (!TextUtils.isEmpty(landingPageUrl)) {
                Context context = AppContextHolder.getInstance().getContext();
                Uri landingPageUri = Uri.parse(landingPageUrl);
                try {
                    final UrlAction landingPageUrlUrlAction = UrlAction.OPEN_NATIVE_BROWSER;
                    landingPageUrlUrlAction.handle(context, landingPageUri, UrlHandler.this);
                    listener.onHandled(landingPageUrl, landingPageUrlUrlAction);
                    landingPageResult = true;
                } catch (Exception e) {
                    landingPageResult = false;
                }
            }
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " landingPageUrl  click result " + landingPageResult);
        // A successful landing page has already reported onHandled, so onUnhandled is skipped.
        if (landingPageResult) {
            return;
        }
        // A null failed action, as passed by handleUrl or the redirect callback, is reported as
        // NOOP.
        if (failedUrlAction == null) {
            failedUrlAction = UrlAction.NOOP;
        }
        listener.onUnhandled(url, failedUrlAction);
    }
}
