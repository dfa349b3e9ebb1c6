/*
 * Runs the SDK start-up sequence once and reports the outcome to the caller's SDKInitCallback on
 * the main thread. It fills the shared SdkState and campaign state, then applies the log level and
 * app key. It marks the SDK initialized, loads settings, and queues the settings tasks before
 * reconfiguring the executors from global config. Any exception aborts the rest, is tracked as
 * INIT_FAILED, and produces a failure callback. The finally block always clears the initializing
 * flag and sends an m_init_sdk event.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.campaign.db.CampaignDatabase;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.executor.ExecutorConfig;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetadataHolder;
import com.vallania.sdk.base.common.metadata.MetadataProviders;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettings;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.SettingsManager;
import com.vallania.sdk.base.common.setting.SettingsManagerTask;
import com.vallania.sdk.base.common.setting.SettingsRepository;
import com.vallania.sdk.base.common.setting.SettingsStore;
import com.vallania.sdk.base.common.setting.SettingsStoreTask;
import com.vallania.sdk.base.common.util.ContextUtil;
import com.vallania.sdk.base.manager.AdManager;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.track.db.TrackDatabase;
import com.vallania.sdk.utils.PostInitTasks;

public final class InitRunnable implements Runnable {

    public final Context context;
    public final SdkInitConfig config;
    public final SDKInitCallback callback;

    public InitRunnable(final Context context,
                        final SdkInitConfig config,
                        final SDKInitCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public final void run() {

        try {

            // Start time for the duration reported in INIT_FINISHED.
            final long startTime = System.currentTimeMillis();


            AdFlowConfig.getInstance();
            
            SdkState state = SdkStateHolder.state;
            Context context = this.context;
            try {
                // The track database is only set up for a valid context, and a failure here is
                // swallowed so start-up continues without it.
                if (!ContextUtil.isInvalid(context)) {
                    state.appContext = context;
                    state.trackDatabase = new TrackDatabase(context);
                    state.trackDatabase.open();
                }
            } catch (Exception ignored) {
                // a failing track database does not stop initialization
            }
            
            ApiProviderManager.getInstance().init();



            // A null config throws here; the catch reports failure, and the finally block then
            // tracks an empty app key.
            VallaniaLog.setLogLevel(config.logLevel);
            VallaniaLog.log(VallaniaLog.SdkLogEvent.INIT_STARTED);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "SDK initialize has been called with ad unit: ");




            AdManager.instance.metadataProvider = MetadataProviders.DEFAULT;



            MetadataHolder.instance.sdkInfo.appKey = config.appKey;

            CampaignDbState campaignDbState = CampaignDbHolder.state;
            Context campaignContext = this.context;
            // The campaign database is only created for a valid context; unlike the track
            // database, errors here are not caught locally and fail the whole start-up.
            if (!ContextUtil.isInvalid(campaignContext)) {
                campaignDbState.context = campaignContext;
                campaignDbState.campaignDatabase = new CampaignDatabase(campaignContext);
            }
            
            FileCache.init();
            
            // Set before settings load; the catch below resets it.
            VallaNiaAds.initializedFlag().set(true);
            
            TrackManager.getInstance().track(new TrackEventData("INIT_STARTED", null).putData("describe", "SDK initialization started"));

            AppSettings appSettings = AppSettingHolder.instance;
            appSettings.initialize();
            
            SettingsManager settingsManager = SettingsHolder.instance;
            // Both settings tasks are queued before the executors are reconfigured below.
            ExecutorManager.execute(new SettingsManagerTask(settingsManager));
            SettingsStore settingsStore = SettingsRepository.instance;
            ExecutorManager.execute(new SettingsStoreTask(settingsStore));
            
            ExecutorManager.configure(ExecutorConfig.from(appSettings.globalConfig.getExecutorConfig()), true);

            VallaniaLog.log(VallaniaLog.SdkLogEvent.INIT_FINISHED, "SDK FINISH");


            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP,  "init success");
            // The success callback is delivered before PostInitTasks and the finish tracking run.
            VallaNiaAds.safeCallbackOnMainThread(callback, true, null);

            PostInitTasks.run();
            final long endTime = System.currentTimeMillis();
            // Wall-clock milliseconds, for example a start at 1000 and an end at 1250 gives 250.
            final long duration = (endTime - startTime);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,  "SDK init duration:" + duration);
            TrackManager.getInstance().track(new TrackEventData("INIT_FINISHED", null).putData("describe", "SDK initialized and ready").putData("duration", duration));
        } catch (Exception e) {
            TrackManager.getInstance().track(new TrackEventData("INIT_FAILED", null).putData("init_failed_reason", "SDK initialized failed" + e.getMessage()));
            VallaniaLog.log(VallaniaLog.SdkLogEvent.INIT_FAILED,  "SDK initialization failed: " + e.getMessage());
            VallaNiaAds.initializedFlag().set(false);

            // The failure callback carries ComponentError code 10101 whatever the exception was.
            VallaNiaAds.safeCallbackOnMainThread(callback, false, ComponentError.create(10101));
        }  finally {
            // Runs on success and on failure alike, so the initializing flag never stays set after
            // this method.
            VallaNiaAds.initializingFlag().set(false);

            final TrackManager trackManager = TrackManager.getInstance();
            // Guards against a null config, which sends an empty app key.
            final TrackEventData initSdkTrack = new TrackEventData("m_init_sdk", null)
                    .putData("app_key", config == null ? "" : config.appKey);
            trackManager.track(initSdkTrack.putData("sdk_version", "2.0.3.0"));
        }
    }


}
