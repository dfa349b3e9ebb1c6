/*
 * Holds the single TrackDispatcher that the report tasks share.
 */
package com.vallania.sdk.track.api;

public abstract class TrackDispatcherHolder {
    public static final TrackDispatcher dispatcher = new TrackDispatcher();
}
