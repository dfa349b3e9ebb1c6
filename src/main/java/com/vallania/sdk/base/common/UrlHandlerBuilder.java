/*
 * Mutable settings for UrlHandler: actions kept in insertion order, a no-op listener and shared
 * empty options as defaults, and click params.
 */
package com.vallania.sdk.base.common;

import java.util.HashMap;
import java.util.LinkedHashSet;

public final class UrlHandlerBuilder {

    public final LinkedHashSet<UrlAction> handlers = new LinkedHashSet<UrlAction>();

    public UrlResultListener listener = UrlHandler.noopListener;

    public final EmptyUrlOptions options = UrlHandler.noopOptions;

    public String defaultUrl;

    public HashMap params;

}
