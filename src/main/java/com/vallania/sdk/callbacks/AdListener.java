/*
 * Basic ad lifecycle callback contract: show, click, start, complete and error events, each
 * identified by the ad's DravivanIds.
 */
package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.model.ComponentError;

public interface AdListener {
    void onAdShow(DravivanIds ids);

    void onAdError(DravivanIds ids, ComponentError error);

    void onAdClick(DravivanIds ids);

    void onAdStart(DravivanIds ids);
    void onAdComplete(DravivanIds ids);

}
