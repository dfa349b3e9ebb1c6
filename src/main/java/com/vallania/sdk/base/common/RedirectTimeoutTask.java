/*
 * When run, marks the resolver as timed out and cancels it, logging the URL it had reached.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class RedirectTimeoutTask implements Runnable {

    public final RedirectResolver resolver;

    public RedirectTimeoutTask(RedirectResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public final void run() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect Timeout, current url = " + resolver.currentUrl);
        // timedOut is set before onCancelled, so the flag is already visible while cancellation
        // runs.
        resolver.timedOut = true;
        resolver.onCancelled();
    }
}
