/*
 * Holds an Intent together with an untyped list of receivers, both set at construction.
 */
package com.vallania.sdk.base.common;

import android.content.Intent;

import java.util.ArrayList;

public final class IntentWithReceivers {
    public final Intent intent;
    public final ArrayList receivers;

    public IntentWithReceivers(Intent intent, ArrayList receivers) {
        this.intent = intent;
        this.receivers = receivers;
    }
}
