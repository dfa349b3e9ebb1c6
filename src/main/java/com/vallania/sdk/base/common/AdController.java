/*
 * Keeps a deque of ad sessions for one scene and ad unit, and drives each session from load
 * through show to close. load and loadWithBid check their preconditions and then call loadAd,
 * which builds an AdContext, puts a new AdSession at the head of the deque and starts its state
 * flow. The flow reports back through onLoadSuccess, onLoadError, onImpression, onEndCardShow and
 * onAdClose2, which fire listener callbacks and tracking events, and may start a background
 * auto-load. showAd and isReady show or report the first ready session. When none is ready they
 * fall back to RecoveryHelper, which rebuilds sessions from stored responses through
 * recoverFromResponse and addRecoveredSession. The loading and showing flags carry state between
 * these calls.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettings;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.SettingsRepository;
import com.vallania.sdk.base.common.setting.model.RewardConfig;
import com.vallania.sdk.base.common.util.SessionUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.AdCallbacks;
import com.vallania.sdk.callbacks.AdListener;
import com.vallania.sdk.callbacks.RewardAdListener;
import com.vallania.sdk.callbacks.VideoAdListener;
import com.vallania.sdk.flow.AdSessionState;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.context.AdContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.controller.AdControllerBase;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

/**
 * 广告控制器
 * 管理广告的加载、展示和生命周期
 */
public final class AdController extends AdControllerBase {


    /**
     * Only a non-auto loadAd sets this to true. onLoadSuccess and onLoadError clear it, but only
     * once devCall is true, and not for the 20102 rejection of a second load. While it is true,
     * load and loadWithBid reject new requests. It is volatile so that a write from a flow
     * callback on another thread is seen by the next load call.
     */
    public volatile boolean loading = false;
    /**
     * onImpression sets this and onAdClose2 clears it. While it is true and a listener is set,
     * showAd refuses to show a second ad.
     */
    public volatile boolean showing = false;
    /**
     * Fresh loads go to the head and recovered sessions to the tail. Iteration therefore visits
     * the newest fresh load first and the stored recoveries last. The concurrent deque lets showAd
     * and cleanQueue remove entries while iterating, even when callbacks change the deque at the
     * same time.
     */
    public final ConcurrentLinkedDeque<AdSession> sessions = new ConcurrentLinkedDeque<>();

    /** 恢复助手实例 */
    public final RecoveryHelper recoveryHelper = new RecoveryHelper(this);

    /** 自动加载计数器 */
    public final AtomicInteger autoLoadCounter = new AtomicInteger(0);

    /** 上次自动加载时间 */
    public volatile long lastAutoLoadTime = 0;

    /**
     * Callers read this into a local before use, so each method works with a single listener
     * object even if the field is reassigned during the call.
     */
    public VideoAdListener listener;
    /**
     * load and loadWithBid set this to true, and nothing in this class resets it. It decides
     * whether load results clear loading and whether onAdComplete or onAdError reach the listener.
     */
    public boolean devCall;


    /**
     * trackLoadEvent takes this from the "source" key of extraMap. It keeps its value across later
     * loads whose map lacks the key. When it is non-empty, loadAd copies it into each new context
     * as "mediation".
     */
    public volatile String mediationSource;

    /**
     * Held so that sessions built by recoverFromResponse get the current scene type, and so that
     * setSceneType can update existing sessions.
     */
    public int sceneType;


    /**
     * Sets up settings for the ad type derived from scene, then recovers stored sessions at once
     * only when the recoveryOnInit setting equals 1. Any exception is caught and logged, so a
     * recovery failure never stops construction.
     */
    public AdController(int scene, String adUnitId) {
        super(scene, adUnitId);
        try {
            SettingsHolder.INSTANCE.init(AdType.fromValue(scene));
            AppSettings appSettingHolder = AppSettingHolder.INSTANCE;
            // Asks the settings holder to check for an update under this key before recoveryOnInit
            // is read below.
            appSettingHolder.checkUpdate("enableRecoveryWhenInit", false);
            if (appSettingHolder.appSetting.recoveryOnInit != 1) {

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] not recovery when controller init");
            } else {

                // flowContext comes from the base class. Without an ad unit id there is nothing to
                // recover, so recovery is skipped.
                if (flowContext != null && flowContext.getAdUnitId() != null) {

                    recoveryHelper.recover(flowContext.getAdUnitId());
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [AdController] Database recovery failed in init" , e);
        }
    }

    /**
     * 使用 bid token 加载广告
     */
    public final void loadWithBid(String adData, Map<String, Object> extraMap) {
        // devCall is set before any check. Because of that, each rejection below reaches
        // onLoadError with devCall already true, which clears loading (but for the 20102
        // rejection) and lets onAdError reach the listener.
        devCall = true;
        try {
            // The load event is tracked before validation, so rejected requests are counted too.
            trackLoadEvent(extraMap);
            // Each check in turn rejects through onLoadError with a null context. onLoadError
            // treats a null context as a non-auto load, so the listener still gets onAdError, and
            // load_failed is tracked with a duration of 0.
            if(TextUtils.isEmpty(adData)){
                onLoadError(ComponentError.create(20103), null);
                return;
            }
            if (TextUtils.isEmpty(flowContext.getAdUnitId())) {
                onLoadError(ComponentError.create(20100), null);
                return;
            }
            if (!VallaNiaAds.isSdkInitialized()) {
                onLoadError(ComponentError.create(20101), null);
                return;
            }
            AppSettings appSettingHolder = AppSettingHolder.INSTANCE;
            if (appSettingHolder.isBlackDevice()) {
                onLoadError(ComponentError.create(20110), null);
                return;
            }
            // Only a developer load in flight blocks here. Auto-loads never set loading, so a
            // running auto-load does not cause this rejection.
            if (loading) {
                onLoadError(ComponentError.create(20102), null);
                return;
            }
            if (appSettingHolder.isAdBlocked()) {
                onLoadError(ComponentError.create(20109), null);
                return;
            }
            // The token is kept on the controller because every later shouldAutoLoad call receives
            // bidToken. It is also copied into ids.
            bidToken = adData;
            if (ids != null) {
                ids.setBidToken(adData);
            }
            // Passing false marks this as a developer load, so loadAd sets loading and may reuse a
            // ready session's ad.
            loadAd(adData, extraMap, false );
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] loadByBid Failed: ", e));
        }
    }

    /**
     * Sends a "load" event with no session context, tagged with the unit id (empty if ids is
     * null), devCall and the mediation source. Any failure is only logged.
     */
    public final void trackLoadEvent(Map<String, Object> extraMap) {
        try {
            TrackEventData eventData = new TrackEventData("load", null);
            String adUnitId = flowContext.getAdUnitId();
            // mediationSource is overwritten only when the key is present, so an earlier source
            // survives a map without it.
            if(extraMap != null && extraMap.containsKey("source")){
                mediationSource =(String) extraMap.get("source");
            }
            eventData.adUnitId = adUnitId;
            TrackManager.getInstance().track(eventData.putData("unit_id", ids == null ? "" : ids.getUnitId())
                    .putData("is_dev_call", devCall)
                    .putData("mediation", mediationSource));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] trackLoadEvent Failed: ", e));
        }
    }


    /** 
     * 从队列中查找可播放的会话
     * @return 可播放的会话，如果没有则返回null
     */
    public final AdSession findReadySession() {
        // Returns the first ready session in deque order, as judged by SessionUtils.isReady. Since
        // fresh loads sit at the head, a newly loaded ready ad wins over an older or recovered
        // one.
        for (AdSession session : sessions) {
            if (SessionUtils.isReady(session)) {
                return session;
            }
        }
        return null;
    }
    /**
     * 检查广告是否准备就绪
     * @return true如果广告准备就绪，false否则
     */
    public final boolean isReady() {
        // When no session is ready and forceRecovery equals 1, a forced recovery runs and the
        // deque is scanned again. Readiness is then tracked. If still nothing is ready, an
        // ordinary recovery is started.
        AdSession readySession = findReadySession();
        boolean isSuccess = false;

        
        if (readySession == null) {
            AppSettings appSettingHolder = AppSettingHolder.INSTANCE;
            appSettingHolder.checkUpdate("enableForceRecovery", false);

            
            if (appSettingHolder.appSetting.forceRecovery == 1) {

                if (flowContext != null && flowContext.getAdUnitId() != null) {

                    // The forced result is kept so that the later recover call knows whether
                    // forced recovery already succeeded.
                    isSuccess = recoveryHelper.forceRecover(flowContext.getAdUnitId(), "force_recovery_isready");

                    readySession = findReadySession();

                }
            }
        }

        boolean isReady = readySession != null;
        // The event carries the ready session's context, or null when no session is ready.
        TrackManager.getInstance().track(new TrackEventData("isReady",
                readySession != null && readySession.state != null ? readySession.state.context : null)
                .putData("is_ready", isReady));


        if (!isReady) {

            if (flowContext != null && flowContext.getAdUnitId() != null) {

                // Runs only on the not-ready path, even after a forced recovery attempt, and
                // passes that attempt's result.
                recoveryHelper.recover(flowContext.getAdUnitId() ,"isReady" ,isSuccess);
            }
        }


        return isReady;
    }

    /** 记录加载开始事件：仅上报 */
    public final void trackLoadStart(AdContext context) {
        // loadAd calls this only for auto-loads. is_dev_call is fixed at false, unlike
        // trackLoadEvent, which reports devCall. This keeps background loads apart from developer
        // loads in tracking.
        TrackEventData eventData = new TrackEventData("load", context);

        if (flowContext != null) {
            eventData.adUnitId = flowContext.getAdUnitId();
        }
        TrackManager.getInstance().track(eventData
                .putData("unit_id", ids == null ? "" : ids.getUnitId())
                .putData("is_dev_call", false));
    }

    /**
     * 触发展示回调与相关埋点
     */
    public final void onImpression(AdContext context) {
        // showing is set before the callback runs, so a showAd made inside onAdShow is rejected
        // when a listener is set.
        showing = true;
        // 1. 展示回调
        if (listener != null) {
            listener.onAdShow(ids);
            TrackManager.getInstance().track(new TrackEventData("imp_callback", context));
        }
        try {
            // 2. 预加载逻辑
            if (SessionUtils.shouldAutoLoad(bidToken, 0,
                    autoLoadCounter, lastAutoLoadTime)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] start autoLoad: onAdShow");
                loadAd(null, null, true);
                lastAutoLoadTime = SystemClock.elapsedRealtime();
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] start auto ad loading");

            // 3. 展示埋点
            TrackManager.getInstance().track(new TrackEventData("imp", context));
            // The impression is tracked locally first, and then dispatched to the tracking API
            // with a callback that holds the same context.
            TrackingApiProvider.dispatch("trackAdImpression", context,new ImpressionCallback(context));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,LogFormat.format("AdShow Failed：" , e));
        }
    }



    public final void showAd() {
        // The listener is read once into a local, so every check and error report in this call
        // uses the same object.
        VideoAdListener adListener = listener;

        try {
            TrackManager.getInstance().track(new TrackEventData("show", null)
                    .putData("unit_id", ids == null ? "" : ids.getUnitId()));

            // 1. 检查SDK是否初始化
            if (!VallaNiaAds.isSdkInitialized() && adListener != null) {
                onShowError(ComponentError.create(30108), null);
                return;
            }
            // The iterator is weakly consistent. It tolerates sessions added or removed elsewhere
            // during the scan, and it allows iterator.remove.
            Iterator<AdSession> iterator = sessions.iterator();

            // 2. 检查 AdController 是否正在播放（单实例）
            if (showing && adListener != null) {
                onShowError(ComponentError.create(30100), null);
                return;
            }
            // 3. 遍历 sessions 查找可播放广告
            String lastShowFailReason = null;
            // Null entries are dropped. The first ready session is shown and removed. Each unready
            // session that has a lastShowFailReason overwrites the one kept so far, so the last
            // match in deque order wins. Unready sessions whose load status is "finish" are
            // dropped, while those still at "init" or loading stay queued.
            while (iterator.hasNext()) {
                AdSession session = iterator.next();
                if (session == null) {
                    iterator.remove();
                    continue;
                }
                // 检查广告是否准备显示
                if (SessionUtils.isReady(session)) {
                    // The session is removed only after showSession has dispatched "show", so it
                    // cannot be shown twice from the deque.
                    AdController.showSession(session);
                    iterator.remove();
                    return;
                }

                // A recorded reason becomes the message of the final show error if no ad is found.
                Object reason = session.state.context.get("lastShowFailReason");
                if (reason != null) {
                    lastShowFailReason = reason.toString();
                }
                // 没有任何广告，加载完成，判断状态(finish/fail/init/loading)
                String loadStatus = (String) session.state.context.get("load_campaign_status");
                if ("finish".equals(loadStatus)) {

                    iterator.remove();
                }

            }
            // This is reached only when the scan found nothing to show. isSuccess records the
            // forced recovery result for the recover call at the end.
            boolean isSuccess = false;
            
            AppSettings appSettingHolder = AppSettingHolder.INSTANCE;
            appSettingHolder.checkUpdate("enableForceRecovery", false);

            
            if (appSettingHolder.appSetting.forceRecovery == 1) {

                if (flowContext != null && flowContext.getAdUnitId() != null) {

                    isSuccess = recoveryHelper.forceRecover(flowContext.getAdUnitId(), "force_recovery_show");

                    // Recovered sessions are appended at the tail, so the whole deque is scanned
                    // again rather than only the new entries.
                    AdSession readySession = findReadySession();
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] show, find session after force_recovery_show, session = " + readySession);
                    if (readySession != null) {
                        AdController.showSession(readySession);
                        // 显示成功后从队列中移除
                        sessions.remove(readySession);
                        return;
                    }
                }
            } else {

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] show, not open forceShowFromDB");
            }


            // The message is the last recorded fail reason, or "No ad available" when no session
            // recorded one.
            if (adListener != null) {
                onShowError(ComponentError.createCustomInternalMsg(30101, lastShowFailReason == null ? "No ad available" : lastShowFailReason), null);
            }

            if (flowContext != null && flowContext.getAdUnitId() != null) {

                // An ordinary recovery starts after every failed show, with the forced result
                // passed along.
                recoveryHelper.recover(flowContext.getAdUnitId(), "AdShow" , isSuccess);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] show Failed: ", e));
        }
    }


    /**
     * 触发EndCard展示回调和相关事件上报
     */
    public final void onEndCardShow(AdContext context) {
        // 1. 触发EndCard展示回调
        if (listener != null) {
            // Both the callback and its tracking event happen only when a listener is set. The
            // auto-load check and end card tracking below run either way.
            listener.onEndCardShow(ids);

            // EndCard展示成功埋点
            TrackManager.getInstance().track(new TrackEventData("endcard_show_callback", context)
                    .putData("endcard_show_time", System.currentTimeMillis()));
        }

        try {
            // 2. 检查并执行预加载逻辑 (EndCard展示后)
            if (SessionUtils.shouldAutoLoad(bidToken, 2, 
                                          autoLoadCounter, lastAutoLoadTime)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] start autoLoad: onEndCardShow");
                loadAd(null,null,true);
                lastAutoLoadTime = SystemClock.elapsedRealtime();
            }

            // 3. EndCard上报
            int endcardType = 0;
            // The end card type defaults to 0 when there is no context. Otherwise it is read from
            // the context and removed after tracking, so a later end card on the same context does
            // not report a stale type.
            if (context != null) {
                // 从AdContext中获取EndCard类型
                endcardType = (Integer)context.get("endcard_type");
            }

            TrackManager.getInstance().track(new TrackEventData("2000144", context)
                    .putData("endcard_show_time", System.currentTimeMillis())
                    .putData("endcard_type", endcardType));

            if (context != null) {
                context.remove("endcard_type");
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] onEndCardShow Failed: ", e));
        }
    }


    /**
     * 展示 AdSession 中的广告
     */
    public static void showSession(AdSession session) {
        // Reads the session's context; session.state and its context must be non-null. The ad id
        // and source are only logged.
        AdContext sessionContext = session.state.context;
        String adId = (String) sessionContext.get("current_used_ad_id");
        String adSource = (String) sessionContext.get("current_used_ad_source");

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Showing ad: " + adId + " (source: " + adSource + ")");
        // current_ad is copied to show_ad before dispatch, so the value is already in the context
        // when "show" is dispatched.
        sessionContext.put("show_ad", sessionContext.get("current_ad"));
        // Showing goes through the session's state flow, which later calls back into onImpression
        // and the other handlers.
        session.state.dispatch("show");
    }

    /**
     * 触发加载成功回调和相关事件上报
     */
    public final void onLoadSuccess(AdContext context) {
        // loading is cleared only after a developer call. An auto-load finishing before any
        // developer load leaves it untouched, and it was never set in that case.
        if (devCall) {
            loading = false;
        }
        
        try {
            // 1. 获取加载结果和广告响应
            Pair<String, AdResponse> loadResult = SessionUtils.getLoadResult(context);
            String adId = loadResult.getFirst();
            // 更新缓存广告标识
            if(adId.equals("network")&& ids != null){
                ids.setCache(false);

            }else if(adId.equals("cached") && ids != null){
                ids.setCache(true);
            }else if(adId.equals("memory") && ids != null){
                ids.setCache(true);
            }

            AdListener adListener = listener;
            // onAdComplete fires only for a developer, non-auto load. An auto-load result, or a
            // context without is_auto_load, completes silently.
            Boolean isAutoLoad = (Boolean) context.get("is_auto_load");

            if (adListener != null && devCall && isAutoLoad != null && !isAutoLoad) {
                adListener.onAdComplete(ids);
            }
            //5. 加载成功埋点上报
            TrackEventData eventData = new TrackEventData("load_success", context, loadResult.getSecond());
            // adSource is filled only for cached and memory results, using the response id, or an
            // empty string when there is no response.
            if (adId.equals("cached")) {
                eventData.adSource = loadResult.getSecond() == null ? "" : loadResult.getSecond().getId();
            } else if (adId.equals("memory")) {

                eventData.adSource = loadResult.getSecond() == null ? "" : loadResult.getSecond().getId();
            }
            eventData.adId = adId; // memory/cached/network/none
            // The duration is the elapsed real time since loadStartTime. For example, a start of
            // 10,000 ms and a current time of 12,500 ms give 2,500. A start of 0 or less reports
            // 0.
            long startTime = (Long) context.get("loadStartTime");
            TrackManager.getInstance().track(eventData
                    .putData("campaign_id", loadResult.getSecond() != null ? loadResult.getSecond().getId() : "")
                    .putData("duration", startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0));


        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] onAdComplete Failed: ", e));
        }
    }


    /**
     * 加载广告数据
     */
    public final void loadAd(String adData, Map<String, Object> extraMap, boolean isAutoLoad) {
        // Only a developer load sets loading, so background auto-loads never block load or
        // loadWithBid.
        if (!isAutoLoad) {
            loading = true;
        }
        AdContext adContext = new AdContext();
        try {
            // 记录请求信息
            if (flowContext != null) {
                String adUnitId = flowContext.getAdUnitId();
                AdType adType = AdType.fromValue(flowContext.scene);
                // The request is reported to SettingsRepository under this ad type and unit before
                // the session is created.
                SettingsRepository.INSTANCE.recordRequest(adType, adUnitId);
            }
            
            // For developer loads, the ad of an already ready session is put into the new context
            // as memory_cache_ad, where the new flow can find it.
            if (!isAutoLoad) {
                AdSession adSession = findReadySession();
                if (adSession != null) {
                    AdSessionState sessionState = adSession.state;

                    if (sessionState != null && sessionState.context != null) {
                        AdContext context = sessionState.context;
                        adContext.put("memory_cache_ad", context.get("current_ad"));

                    }
                }
            }
            // Each load gets its own session with a random UUID, so parallel loads never share an
            // id.
            AdSession loadSession = new AdSession(this, UUID.randomUUID().toString());

            adContext.put("bidToken", adData);
            adContext.put("adSessionId", loadSession.sessionId);
            // onLoadSuccess and onLoadError measure load duration from this elapsedRealtime value.
            adContext.put("loadStartTime", SystemClock.elapsedRealtime());
            // Sessions start at "init". showAd and cleanQueue drop only sessions marked "finish",
            // so a session that is still loading is never discarded.
            adContext.put("load_campaign_status", "init");
            adContext.put("extraMap", extraMap);
            
            if (!TextUtils.isEmpty(mediationSource)) {
                adContext.put("mediation", mediationSource);
            }
            adContext.put("is_auto_load", isAutoLoad);
            // 将新的 session 添加到前端（确保最新的 session 优先被 load/show 使用）
            sessions.addFirst(loadSession);
            
            // State and context are linked both ways, and flowContext is attached, before start().
            // Everything the flow may need is therefore in place when it begins.
            AdSessionState adSessionState = loadSession.state;
            adSessionState.context = adContext;
            adContext.sessionState = adSessionState;
            adSessionState.flowContext = flowContext;

            adSessionState.start();
            // Only auto-loads are tracked here. load and loadWithBid already tracked their request
            // through trackLoadEvent.
            if (isAutoLoad) trackLoadStart(adContext);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,  LogFormat.format("    >> [AdController] loadAd Failed: ", e));
        }
    }

    /**
     * 触发展示失败回调和相关事件上报
     */
    public final void onShowError(ComponentError error, AdContext context) {
        // 1. 触发展示失败回调
        if (listener != null) {
            // The listener callback and its tracking happen only with a listener. show_failed
            // below is always tracked. A null error is reported as code 0 with an empty message.
            listener.onShowError(ids, error);

            // 展示失败回调埋点
            TrackManager.getInstance().track(new TrackEventData("show_error_callback", context)
                    .putData("error_code", error == null ? 0 : error.getErrorCode())
                    .putData("error_msg", error == null ? "" : error.getMessage() + " " + error.getInternalMessage()));
        }

        // 2. 展示失败埋点上报
        TrackManager.getInstance().track(new TrackEventData("show_failed", context)
                .putData("error_code", error != null ? error.getErrorCode() : 0)
                .putData("error_msg", error != null ? error.getMessage() + " " + error.getInternalMessage() : ""));
    }

    /**
     * 将 sessions 转换为 AdResponse ID 列表
     */
    public final ArrayList<String> getAdResponseIds() {
        // Collects response ids in deque order, without duplicates. For example, sessions holding
        // responses A, B, A give [A, B]. Any exception is logged, and the ids gathered so far are
        // returned.
        ArrayList<String> responseIds = new ArrayList<>();
        try {
            for (AdSession session : sessions) {
                AdResponse response = SessionUtils.getResponse(session);
                if (response != null && !responseIds.contains(response.getId())) {
                    responseIds.add(response.getId());
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] convertAdSessionToResponseId Exception: ", e));
        }
        return responseIds;
    }
    


    /**
     * 加载广告（无bid token）
     */
    public final void load(Map<String, Object> extraMap) {
        // Unlike loadWithBid, this load prunes the queue first and needs no bid data. The checks
        // run in the same order with the same error codes.
        devCall = true;
        try {
            // Pruning runs before validation, so even a rejected load removes dead sessions.
            cleanQueue();
            trackLoadEvent(extraMap);
            if (TextUtils.isEmpty(flowContext.getAdUnitId())) {
                onLoadError(ComponentError.create(20100), null);
                return;
            }
            if (!VallaNiaAds.isSdkInitialized()) {
                onLoadError(ComponentError.create(20101), null);
                return;
            }
            AppSettings appSettingHolder = AppSettingHolder.INSTANCE;
            if (appSettingHolder.isBlackDevice()) {
                onLoadError(ComponentError.create(20110), null);
                return;
            }
            if (loading) {
                onLoadError(ComponentError.create(20102), null);
                return;
            }
            if (appSettingHolder.isAdBlocked()) {
                onLoadError(ComponentError.create(20109), null);
                return;
            }
            // Passes null bid data. The bidToken field keeps any value an earlier loadWithBid set.
            loadAd(null, extraMap, false);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] load Failed: ", e));
        }
    }

    /**
     * 清理队列：移除空的 session，以及加载已完成但未准备好的 session
     */
    public final void cleanQueue() {
        // Scans the deque once and removes null sessions, sessions without state or context, and
        // finished sessions that are not ready. The removals are counted only for the log.
        try {
            if (sessions.isEmpty()) {
                return;
            }
            Iterator<AdSession> iterator = sessions.iterator();
            int cleanedCount = 0;
            while (iterator.hasNext()) {
                AdSession session = iterator.next();
                if (session == null) {
                    iterator.remove();
                    cleanedCount++;
                    continue;
                }

                AdSessionState state = session.state;

                if (state != null && state.context != null) {
                    AdContext context = state.context;
                    // A session is removed only when it is both unready and marked "finish". Ready
                    // sessions and ones still loading stay queued.
                    if (!SessionUtils.isReady(session) && "finish".equals(context.get("load_campaign_status"))) {
                        iterator.remove();
                        cleanedCount++;
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] Cleaned unready finished session: " + session.sessionId);
                    }
                } else {
                    iterator.remove();
                    cleanedCount++;
                }
            }
            if (cleanedCount > 0) {

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] cleanQueue completed, cleaned " + cleanedCount + " sessions");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogFormat.format("    >> [AdController] cleanQueue Failed: ", e), e);
        }
    }


    /**
     * 从 AdResponse 创建 AdSession（用于数据库恢复）
     * 创建一个轻量级的 session，不启动加载流程
     */
    public final AdSession recoverFromResponse(AdResponse response, String recoverySource) {
        // A null response gives null, and so does any exception during the build. Callers must
        // check for null before addRecoveredSession.
        if (response == null) {
            return null;
        }
        
        try {
            // 创建新的 AdSession，优先使用 loadSessionId
            AdSession session;
            String loadSessionId = response.getLoadSessionId();
            // The response's load session id is reused when present, so the rebuilt session keeps
            // that id. An empty id falls back to a new UUID.
            if (!TextUtils.isEmpty(loadSessionId)) {
                session = new AdSession(this, loadSessionId);

            } else {
                session = new AdSession(this, UUID.randomUUID().toString());
            }

            // 创建 AdContext 并设置必要信息
            AdContext context = new AdContext();
            context.put("cached_ad_response", response);
            context.put("adSessionId", session.sessionId);
            context.put("loadStartTime", SystemClock.elapsedRealtime());
            
            // 根据 polling 设置自动加载标志
            if(response.getPolling() == 1) {

                context.put("is_auto_load", true);
            }
            
            // 设置加载状态为完成
            context.put("load_campaign_status", "finish");
            
            // 标记为数据库恢复的 session
            context.put("recovered_from_database", true);
            context.put("is_hb", response.isHB());
            context.put("recovery_scene", recoverySource);
            context.put("recovery_time", System.currentTimeMillis());
            context.put("ad_source", "database_recovery");
            
            // 设置 session 状态
            AdSessionState state = session.state;
            // Unlike loadAd, this also sets controller and sceneType on the state and never calls
            // start(). The session stays idle until it is added and shown.
            state.context = context;
            context.sessionState = state;
            state.flowContext = flowContext;
            state.controller = this;
            state.sceneType = sceneType;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Successfully converted AdResponse to AdSession: " + session.sessionId);
            return session;
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Failed to convert AdResponse to AdSession", e);
            return null;
        }
    }
    
    /**
     * 添加恢复的 AdSession 到队尾
     * 用于数据库恢复的广告，确保新请求的广告优先使用
     */
    public final void addRecoveredSession(AdSession session) {
        // Recovered sessions go to the tail, so findReadySession and showAd pick fresh loads
        // before stored ones.
        sessions.addLast(session);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] Added recovered session to queue tail: " + session.sessionId);
    }

    /**
     * 检查是否已存在相同 id 的广告
     * @param id 广告 id
     * @return 如果已存在返回 true
     */
    public final boolean hasAdWithId(String id) {
        // A null or empty id always gives false. Otherwise the method compares the id with each
        // session's response id, taken through SessionUtils.getResponse, and skips sessions
        // without state or context.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (AdSession session : sessions) {
            if (session != null && session.state != null && session.state.context != null) {
                AdResponse response = SessionUtils.getResponse(session);
                if (response != null && TextUtils.equals(response.getId(), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setSceneType(int sceneType) {
        // The field is updated as well, so sessions rebuilt later by recoverFromResponse get the
        // new value.
        this.sceneType = sceneType;
        for (AdSession session : sessions) {
            AdSessionState state = session.state;
            if(state != null){
                state.sceneType = sceneType;
            }
        }
    }

    /**
     * 触发加载失败回调和相关事件上报
     */
    public final void onLoadError(ComponentError error, AdContext context) {
        // loading is cleared only after a developer call, mirroring onLoadSuccess; rejecting a
        // second load (20102) leaves the first load's flag set.
        if (devCall && (error == null || error.getErrorCode() != 20102)) {
            loading = false;
        }
        
        try {
            // 1. 触发加载失败回调
            AdListener adListener = listener;
            // A null context counts as a non-auto load, so the validation rejections in load and
            // loadWithBid reach onAdError.
            Boolean isAutoLoad = context == null ? Boolean.FALSE : (Boolean) context.get("is_auto_load");

            if (adListener != null && devCall && isAutoLoad != null && !isAutoLoad) {
                adListener.onAdError(ids, error);
            }

            // 2. 加载失败埋点上报
            TrackEventData eventData = new TrackEventData("load_failed", context);
            if (context != null) {
                eventData.sessionId = (String) context.get("adSessionId");
            }
            if (flowContext != null) {
                eventData.adUnitId = flowContext.getAdUnitId();
            }
            // With no context, the duration falls back to a start of 0 and is reported as 0.
            long startTime = context == null ? 0 : (Long) context.get("loadStartTime");
            TrackManager.getInstance().track(eventData
                    .putData("error_code", error == null ? 0 : error.getErrorCode())
                    .putData("error_msg", error == null ? "" : error.getMessage() + " " + error.getInternalMessage())
                    .putData("duration", startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0));


        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogFormat.format("    >> [AdController] onAdError Failed: ", e));
        }
    }
    
    /**
     * 触发关闭回调和相关事件上报
     * @param context 广告上下文
     */
    public final void onAdClose2(AdContext context) {
        // showing is cleared first, so a showAd made from the close callback is not refused.
        showing = false;
        VideoAdListener adListener = listener;

        if (adListener != null) {
            // 1. 触发关闭回调
            if (adListener instanceof AdCallbacks) {
                ((AdCallbacks) adListener).onAdClose(ids);
            } else if (adListener instanceof RewardAdListener) {
                // Builds reward info from the reward config for this scene's ad type and the unit
                // id, with an empty id when ids has none. Availability comes from the context's
                // reward_available and is stored back as reward_info. Without a context,
                // availability is false. Any exception here is swallowed, so the close still
                // finishes.
                try {
                    int scene = flowContext != null ? flowContext.scene : 0;
                    String adUnitId = ids == null || TextUtils.isEmpty(ids.getUnitId()) ? "" : ids.getUnitId();

                    RewardConfig rewardConfig = SettingsRepository.INSTANCE.getRewardConfig(
                        AdType.fromValue(scene), adUnitId);

                    DravivanRewardInfo rewardInfo;
                    if (context != null) {
                        boolean isAvailable = (Boolean) context.get("reward_available");
                        rewardInfo = new DravivanRewardInfo(
                            isAvailable,
                            rewardConfig.rewardName,
                            String.valueOf(rewardConfig.rewardAmount)
                        );
                        context.put("reward_info", rewardInfo);
                    } else {

                        rewardInfo = new DravivanRewardInfo(
                            false,
                            rewardConfig.rewardName,
                            String.valueOf(rewardConfig.rewardAmount)
                        );
                    }

                    ((RewardAdListener) adListener).onAdClose(ids,rewardInfo);
                } catch (Exception e) {

                }
                // Reward tracking is dispatched even when building the reward info or calling the
                // callback failed.
                TrackingApiProvider.dispatch("trackAdReward",context,new RewardCallback(context));
            }
            // Tracked for any listener type once the close callback path has run.
            TrackManager.getInstance().track(new TrackEventData("ad_close_callback", context));
        }

        // 2. 检查并触发 adCloseAutoLoad
        if (SessionUtils.shouldAutoLoad(bidToken, 1,
                autoLoadCounter, lastAutoLoadTime)) {
            // The close auto-load passes 1 as the trigger argument. Like the others, it records
            // lastAutoLoadTime after starting the load.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdController] start autoLoad: onAdClose");
            loadAd(null , null ,true );
            lastAutoLoadTime = SystemClock.elapsedRealtime();
        }


        // 3. 播放页面销毁事件埋点
        TrackManager.getInstance().track(new TrackEventData("2000152", context)
                .putData("adview_destroy_time", System.currentTimeMillis()));
    }
}
