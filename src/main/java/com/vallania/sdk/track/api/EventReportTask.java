/*
 * Sends one new event together with a batch of stored events to the event endpoint. Under the
 * dispatcher's lock it reads the batch size, queries that many stored events and updates them.
 * Outside the lock it turns each event into a JSON object and queues one MetricsRequest, whose
 * ReportResponseListener later deletes or reinserts the same list.
 */
package com.vallania.sdk.track.api;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettings;
import com.vallania.sdk.base.common.util.ObjectUtils;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReportTask implements Runnable {
    public final TrackDispatcher dispatcher;
    public final TrackEvent event;

    public EventReportTask(TrackDispatcher dispatcher, TrackEvent event) {
        this.dispatcher = dispatcher;
        this.event = event;
    }

    @Override
    public final void run() {
        if (event == null) return;
        ArrayList<TrackEvent> events = new ArrayList<>();
        // Holding the dispatcher lock keeps one task's query and update from interleaving with
        // another pool thread's, since all five threads share the database.
        synchronized (dispatcher) {
            events.add(event);
            try {
                AppSettings settings = AppSettingHolder.instance;
                settings.checkUpdate("dbSelectNum", false);
                // Stored events are sent in batches of dbSelectNum, 20 when it is not set
                if ((dispatcher.batchSize = settings.settingData.dbSelectNum) <= 0) {
                    dispatcher.batchSize = 20;
                }
                // The new event comes first, so with batch size 20 one request carries up to 21
                // events. A failing query or update only logs, and the new event is still sent.
                events.addAll(dispatcher.database.query(dispatcher.batchSize));
                if (!events.isEmpty()) {
                    dispatcher.database.update(events);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "find data from db failed:", e);
            }
        }
        AppSettings settings = AppSettingHolder.instance;
        settings.checkUpdate("eventUrl", false);
        String url = settings.settingData.eventUrl + "/event";
        RequestParams requestParams = new RequestParams(url, 0);
        if (!events.isEmpty()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < events.size(); i++) {
                JSONObject object = null;
                TrackEvent event = events.get(i);
                if (event != null) {
                    try {
                        object = new JSONObject();
                        object.put("event_name", event.name);
                        object.put("session_id", event.sessionId);
                        object.put("event_id", event.eventId);
                        object.put("create_time", event.createTime);
                        // track_time is the send time while create_time keeps when the event was
                        // made. retry is the ordinal of the event type, which changes once a
                        // failed send marks the event as a retry.
                        object.put("track_time", System.currentTimeMillis());
                        object.put("polling", 0);
                        object.put("retry", event.type.ordinal());
                        JSONObject eventData = event.data;
                        if (eventData != null) {
                            // Keys from event.data are copied after the fixed fields, so a data
                            // key with the same name replaces one of them; empty keys and null
                            // values are skipped.
                            Iterator<String> iter = eventData.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                Object value = eventData.get(key);
                                if (!TextUtils.isEmpty(key) && !ObjectUtils.isNull(value)) {
                                    object.put(key, value);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ReportService compose data failed, ex:", e);
                    }
                }
                // An object is kept when it has at least one field, so one that threw partway
                // through is still sent with the fields put before the failure.
                if (object != null && object.length() > 0) {
                    array.put(object);
                }
            }
            if (array.length() > 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "send track data :", array.toString());
                requestParams.addBody("data", array);
                // The listener gets the full events list, including entries skipped above, so the
                // response handling acts on all of them.
                MetricsRequest request = new MetricsRequest(dispatcher.context,
                        requestParams,
                        new ReportResponseListener(dispatcher, events));
                Networking.getOtherRequestQueue(dispatcher.context).add(request);
            }
        }
    }
}
