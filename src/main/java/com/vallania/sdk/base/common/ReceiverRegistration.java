/*
 * Pairs an IntentFilter with an AdActivityLifecycleReceiver and carries registered and dead flags;
 * only dead is read here, to mark the string form.
 */
package com.vallania.sdk.base.common;

import android.content.IntentFilter;

import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;

/**
 * <p>Contains information about a particular {@link android.content.BroadcastReceiver} registration.</p>
 */
public final class ReceiverRegistration {
    public boolean registered;
    public boolean dead;
    public final IntentFilter filter;
    public final AdActivityLifecycleReceiver receiver;

    public ReceiverRegistration(IntentFilter filter, AdActivityLifecycleReceiver receiver) {
        this.filter = filter;
        this.receiver = receiver;
    }

    @Override
    public final String toString() {
        // Produces for example "Receiver{<receiver> filter=<filter> DEAD}", with DEAD only when
        // dead is set; 128 only presizes the buffer.
        StringBuilder builder = new StringBuilder(128);
        builder.append("Receiver{");
        builder.append(receiver);
        builder.append(" filter=");
        builder.append(filter);
        if (dead) {
            builder.append(" DEAD");
        }
        builder.append("}");
        return builder.toString();
    }
}
