/*
 * Callbacks that receive the outcome of a UrlHandler click.
 */
package com.vallania.sdk.base.common;

/**
 * Receives callbacks describing the outcome of handling {@link UrlHandler} actions.
 */
public interface UrlResultListener {

    /**
     * UrlHandler passes NOOP here when no action failed.
     */
    void onUnhandled(String url, UrlAction urlAction);

    void onHandled(String url, UrlAction urlAction);
}
