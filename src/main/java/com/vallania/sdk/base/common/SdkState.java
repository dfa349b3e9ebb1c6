/*
 * Mutable state that InitRunnable fills when its context is valid.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.track.db.TrackDatabase;

public final class SdkState {

    public Context appContext;

    public TrackDatabase trackDatabase;


}
