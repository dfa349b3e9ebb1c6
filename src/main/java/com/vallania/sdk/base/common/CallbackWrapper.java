/*
 * Passes every result unchanged to the wrapped callback, adding nothing of its own.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.flow.api.ApiResultCallback;

public final class CallbackWrapper implements ApiResultCallback {
    
    public final ApiResultCallback delegate;
    
    public CallbackWrapper(final ApiResultCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onResult(final Object apiResult) {
        delegate.onResult(apiResult);
    }
}
