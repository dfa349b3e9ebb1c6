/*
 * Callback contract for video ads that adds a close notification without reward data and
 * redeclares the inherited video events with identical signatures.
 */
package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.model.ComponentError;

public interface AdCallbacks extends VideoAdListener {
    void onAdClose(DravivanIds ids);

    @Override
    void onAdSkip(DravivanIds ids);

    @Override
    void onEndCardShow(DravivanIds ids);

    @Override
    void onShowError(DravivanIds dravivanIds, ComponentError error);

    @Override
    void onVideoComplete(DravivanIds ids);
}
