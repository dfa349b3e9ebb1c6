/*
 * Stateless type; UrlHandler shares one instance of it as the default options.
 */
package com.vallania.sdk.base.common;

public final class EmptyUrlOptions {
}
