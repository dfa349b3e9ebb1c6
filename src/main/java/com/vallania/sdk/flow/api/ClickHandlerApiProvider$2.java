/*
 * Passes UrlHandler results back to the click callback. It keeps the original click URL so that
 * both outcomes can report it next to the handler's last displayed URL.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.UrlAction;
import com.vallania.sdk.base.common.UrlResultListener;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;

class ClickHandlerApiProvider$2 implements UrlResultListener {
    public final ApiResultCallback callback;
    public final String clickUrl;

    public ClickHandlerApiProvider$2(String clickUrl, ApiResultCallback callback) {
        this.callback = callback;
        this.clickUrl = clickUrl;
    }

    /**
     * Failure result: the original click URL plus a message naming the last action that failed.
     */
    @Override
    public final void onUnhandled(String lastDisplayedUrl, UrlAction lastFailedUrlAction) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"click url click failed, url = " + lastDisplayedUrl + "  lastFailedUrlAction = " + lastFailedUrlAction.name());
        String msg = "click failed, lastFailedUrlAction = " + lastFailedUrlAction.name();
        ((ClickHandlerApiProvider$1) callback).onResult(new ApiResult(this.clickUrl, msg));
    }

    /**
     * Success result in the same three-argument shape that openNativeBrowser uses: the name of the
     * action that handled the click, the original click URL, and the URL that was finally
     * displayed.
     */
    @Override
    public final void onHandled(String lastDisplayedUrl, UrlAction lastFailedUrlAction) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"click url click success, url = " + lastDisplayedUrl + "  urlAction = " + lastFailedUrlAction.name());
        ((ClickHandlerApiProvider$1) callback).onResult(new ApiResult(lastFailedUrlAction.name(), this.clickUrl, lastDisplayedUrl));
    }
}
