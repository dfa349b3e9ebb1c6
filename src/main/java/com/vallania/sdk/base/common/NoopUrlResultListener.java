/*
 * Listener that ignores both outcomes; UrlHandler and its builder share one instance of it as the
 * default listener.
 */
package com.vallania.sdk.base.common;

public final class NoopUrlResultListener implements UrlResultListener {

    @Override
    public final void onUnhandled(String url, UrlAction lastFailedUrlAction) {
    }

    @Override
    public final void onHandled(String url, UrlAction urlAction) {
    }
}
