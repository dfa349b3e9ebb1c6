/*
 * Handler bound to a given Looper that turns messages whose what is 1 into a target.onMessage()
 * call on that looper's thread.
 */
package com.vallania.sdk.base.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Forwards messages whose {@code what} is {@link #MESSAGE_HANDLE} to the message target.
 */
public final class MessageDispatchHandler extends Handler {
    private static final int MESSAGE_HANDLE = 1;

    public final MessageTarget target;

    public MessageDispatchHandler(MessageTarget target, Looper looper) {
        super(looper);
        this.target = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_HANDLE:
                target.onMessage();
                break;
            // Any other code goes to Handler's default handleMessage, which does nothing, so such
            // messages are dropped.
            default:
                super.handleMessage(msg);
        }
    }
}
