/*
 * Extends the basic ad callbacks with video events: playback completion, skip, end card display
 * and a separate show error.
 */
package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.model.ComponentError;

public interface VideoAdListener extends AdListener {
    void onVideoComplete(DravivanIds ids);
    void onAdSkip(DravivanIds ids);
    void onEndCardShow(DravivanIds ids);
    void onShowError(DravivanIds dravivanIds, ComponentError error);
}
