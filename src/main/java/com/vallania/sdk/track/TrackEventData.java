/*
 * Collects the fields of one tracked ad event into a flat record. The two-argument constructor
 * reads the AdContext map for session, mediation, auto-load and bid data, and takes ad identifiers
 * from its show_ad response or default flow context. The three-argument constructor runs that
 * first, then lets a separately passed AdResponse override the identifiers. Callers add custom
 * values afterwards through chained putData and putNumber calls.
 */
package com.vallania.sdk.track;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettings;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.AdContext;
import com.vallania.sdk.mobileads.adflow.AdFlowContext;

import java.util.HashMap;

/**
 * Data load class for upload.
 */
public final class TrackEventData {
    public String adGroupId;
    public String requestId;
    public String crid;
    public String dsp;
    public String adUnitId;
    public String playTemplateId;
    public String endCardTemplateId;
    public String sessionId;
    public String eventName;
    public String mediation;
    public int bidType;     //-1 without ad context, 1 with a bid token, else the is_hb value or 0
    public String testIds;
    public int adType;
    public int autoLoad = 0;
    public boolean recoveredFromDatabase;
    public String recoveryScene;
    /**
     * Custom dimension data
     */
    public final HashMap<String, Object> extras = new HashMap<>();
    /**
     * Custom numeric data
     */
    public final HashMap<String, Number> numbers = new HashMap<>();

    @SuppressWarnings("all")
    public TrackEventData(String eventName, AdContext extra,
                          AdResponse response) {
        // Runs the context constructor first, so any non-empty value from this response replaces
        // what the show_ad response set, while empty or null values keep the earlier one.
        this(eventName, extra);
        if (response != null) {
            if (!TextUtils.isEmpty(response.getAdGroupId())) {
                adGroupId = response.getAdGroupId();
            }
            if (!TextUtils.isEmpty(response.getAdType())) {
                adType = parseAdType(response.getAdType());
            }
            if (!TextUtils.isEmpty(response.getRequestId())) {
                requestId = response.getRequestId();
            }
            if (!TextUtils.isEmpty(response.getDsp())) {
                dsp = response.getDsp();
            }
            if (!TextUtils.isEmpty(response.getCrid())) {
                crid = response.getCrid();
            }
            if (!TextUtils.isEmpty(response.getAdUnitId())) {
                adUnitId = response.getAdUnitId();
            }
            if (!TextUtils.isEmpty(response.getPlayTemplateId())) {
                playTemplateId = response.getPlayTemplateId();
            }
            if (!TextUtils.isEmpty(response.getEndCardTemplateId())) {
                endCardTemplateId = response.getEndCardTemplateId();
            }
        }
    }

    @SuppressWarnings("all")
    public TrackEventData(String eventName, AdContext extra) {
        // The whole body is in one try, so a value of the wrong type in the context, such as a
        // non-String mediation or a non-boolean is_auto_load, throws on its cast. Every later
        // field is then skipped and keeps its default, and the failure is only logged.
        try {
            if (!TextUtils.isEmpty(eventName)) {
                this.eventName = eventName;
            }
            if (extra != null) {
                mediation = (String) extra.get("mediation");
            }
            // Without a context the session id is built from the event name, so load gives
            // load_session_id; a null eventName gives null_session_id through string
            // concatenation.
            sessionId = extra == null ? (eventName + "_session_id") : (String) extra.get("adSessionId");
            // autoLoad is 1 only when is_auto_load is present and true; a missing or false value
            // gives 0.
            autoLoad = extra != null && extra.contains("is_auto_load") ? ((boolean) extra.get("is_auto_load") ? 1 : 0) : 0;
            AppSettings settings = AppSettingHolder.instance;
            settings.checkUpdate("appSettingTestIds", false);
            testIds = settings.settingData.testIds;
            // Without a context bidType is -1, and the return leaves every ad identifier null and
            // adType 0, although testIds has already been set.
            if (extra == null) {
                bidType = -1;
                return;
            }
            // A non-empty bidToken wins over is_hb; is_hb must hold an Integer, since the int cast
            // unboxes it.
            if (TextUtils.isEmpty((String) extra.get("bidToken"))) {
                if (extra.contains("is_hb")) {
                    bidType = (int) extra.get("is_hb");
                } else {
                    bidType = 0;
                }
            } else {
                bidType = 1;
            }
            // Identifiers come from the show_ad response when it is present; otherwise only
            // adUnitId is taken, from the default_ad_model flow context.
            AdResponse response = (AdResponse) extra.get("show_ad");
            if (response == null) {
                AdFlowContext context = (AdFlowContext) extra.get("default_ad_model");
                if (context != null) {
                    adUnitId = context.getUnitId();
                }
            } else {
                if (!TextUtils.isEmpty(response.getRequestId())) {
                    requestId = response.getRequestId();
                }
                if (!TextUtils.isEmpty(response.getAdType())) {
                    adType = parseAdType(response.getAdType());
                }
                if (!TextUtils.isEmpty(response.getAdGroupId())) {
                    adGroupId = response.getAdGroupId();
                }
                if (!TextUtils.isEmpty(response.getDsp())) {
                    dsp = response.getDsp();
                }
                if (!TextUtils.isEmpty(response.getCrid())) {
                    crid = response.getCrid();
                }
                if (!TextUtils.isEmpty(response.getAdUnitId())) {
                    adUnitId = response.getAdUnitId();
                }
                if (!TextUtils.isEmpty(response.getPlayTemplateId())) {
                    playTemplateId = response.getPlayTemplateId();
                }
                if (!TextUtils.isEmpty(response.getEndCardTemplateId())) {
                    endCardTemplateId = response.getEndCardTemplateId();
                }
            }
            // Both recovery values are read only when their keys exist, so recoveredFromDatabase
            // otherwise stays false and recoveryScene stays null.
            if (extra.contains("recovered_from_database")) {
                recoveredFromDatabase = (boolean) extra.get("recovered_from_database");
            }
            if (extra.contains("recovery_scene")) {
                recoveryScene = (String) extra.get("recovery_scene");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackEventData] compose data failed:" + e.getMessage());
        }
    }

    // 1 interstitial banner, 2 interstitial video, 3 reward, 0 anything else
    private int parseAdType(String type) {
        int ad_type;
        // Null and empty input return 0 before the switch, which would throw a
        // NullPointerException on a null string.
        if (TextUtils.isEmpty(type)) {
            ad_type = 0;
            return ad_type;
        }

        switch (type) {
            case "interstitial-video":
                ad_type = 2;
                break;
            case "reward":
                ad_type = 3;
                break;
            case "interstitial-banner":
                ad_type = 1;
                break;
            default:
                ad_type = 0;
        }
        return ad_type;
    }

    /**
     * Add custom numeric data.
     */
    public final TrackEventData putNumber(String key, Number data) {
        try {
            // Null or empty keys are ignored without a log. A null value is still stored, since
            // HashMap accepts it, and a repeated key replaces the earlier number.
            if (!TextUtils.isEmpty(key)) {
                this.numbers.put(key, data);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackEventData] add data failed:" + e.getMessage());
        }
        return this;
    }

    /**
     * Works like putNumber but fills extras with any object type, and returns this so calls can be
     * chained.
     */
    public final TrackEventData putData(String key, Object data) {
        try {
            if (!TextUtils.isEmpty(key)) {
                this.extras.put(key, data);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackEventData] add data failed:" + e.getMessage());
        }
        return this;
    }
}
