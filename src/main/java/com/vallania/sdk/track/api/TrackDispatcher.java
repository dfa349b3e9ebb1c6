/*
 * Holds the state shared by the event reporting tasks: the track database, the batch size, a
 * five-thread executor and the app context.
 */
package com.vallania.sdk.track.api;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.SdkState;
import com.vallania.sdk.base.common.SdkStateHolder;
import com.vallania.sdk.base.common.util.ObjectUtils;
import com.vallania.sdk.track.db.TrackDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TrackDispatcher extends AbstractDispatcher {
    public final TrackDatabase database;
    /**
     * EventReportTask overwrites this from the dbSelectNum setting on every run.
     */
    public int batchSize = 20;
    public final ExecutorService executor;
    public final Context context;

    public TrackDispatcher() {
        this.context = AppContextHolder.getInstance().getContext();
        SdkState state = SdkStateHolder.instance;
        // The database lives on SdkState and is created once from its app context, so every
        // dispatcher uses the same one.
        if (ObjectUtils.isNull(state.trackDatabase)) {
            state.trackDatabase = new TrackDatabase(state.appContext);
        }
        database = state.trackDatabase;
        executor = Executors.newFixedThreadPool(5, new DispatcherThreadFactory());
    }
}
