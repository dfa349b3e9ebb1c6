/*
 * Handles ad click API calls. It reads the AdResponse stored under "show_ad" in the AdContext,
 * picks a click URL for the requested method, and reports the outcome through a
 * ClickHandlerApiProvider$1 wrapper built from a weak reference to the caller's callback and the
 * start time. Video, end card and generic URL clicks go through processClickUrl, which gathers
 * routing fields into a map that dispatchClick hands to a UrlHandler; the handler replies through
 * ClickUrlResultListener. Choices clicks open the native browser directly. Every static helper
 * casts its callback to the $1 wrapper, so it must receive that wrapper.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.UrlAction;
import com.vallania.sdk.base.common.UrlHandler;
import com.vallania.sdk.base.common.UrlHandlerBuilder;
import com.vallania.sdk.base.common.UrlResultListener;
import com.vallania.sdk.base.common.exception.UnsupportedUrlException;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.GlobalConfig;
import com.vallania.sdk.base.common.util.IntentUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.context.AdContext;
import com.vallania.sdk.flow.model.ActionModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClickHandlerApiProvider implements ApiProvider{
    /**
     * These are the method names that execute accepts; any other name yields a "not support
     * method" error result.
     */
    public static final String handleAdVideoClick = "handleVideoClick";
    public static final String handleAdEndCardClick = "handleEndCardClick";
    public static final String handleAdChoicesClick = "handleAdChoicesClick";
    public static final String handleSdkChoicesClick = "handleDravivanChoicesClick";
    public static final String handleUrlClick = "handleUrlClick";
    @Override
    public final void execute(String methodName, Object data, ActionModel actionModel, AdContext adContext, boolean isPortrait, ApiResultCallback callback) {
        final com.vallania.sdk.flow.api.ClickHandlerApiProvider$1 clickCallback;
        // The wrapper holds the caller's callback only weakly, together with the time at which
        // handling started.
        WeakReference<ApiResultCallback> callbackWeakReference=new WeakReference<>(callback);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handle click start, method = " + methodName);
        long startHandleTime=System.currentTimeMillis();
        clickCallback = new com.vallania.sdk.flow.api.ClickHandlerApiProvider$1(callbackWeakReference, startHandleTime);

        try{


            // Every branch needs the shown ad's response, so a missing one ends the call with an
            // error result before any method name is checked.
            AdResponse adResponse = (AdResponse) adContext.get("show_ad");
            if (adResponse == null) {
                String msg = "handle click method, adResponse is null, methodName = " + methodName;
                clickCallback.onResult(new ApiResult("",msg));
                return;
            }

            // SDK choices clicks are handled before the switch and open a fixed URL in the native
            // browser, whatever URLs the ad itself has; a failure is reported with that URL as the
            // result's first argument.
            if(TextUtils.equals(methodName,handleSdkChoicesClick)){
                try{
                    adResponse.getOrt();
                    String choicesUrl ="https://www.adnetwork.example/";
                    openNativeBrowser(choicesUrl,clickCallback);
                }catch (Exception e){
                    String msg = e.toString();
                    clickCallback.onResult(new ApiResult("https://www.adnetwork.example/",msg));
                }
                return;
            }
            // Each case either reports a failure itself or passes the same wrapper to a helper
            // that reports through it.
            switch (methodName){
                case handleAdVideoClick:{
                    VideoResponse videoResponse = adResponse.getVideoResponse();
                    if (videoResponse == null) {
                        String msg = "handleAdEndCardClick, but videoResponse in adResponse is null";
                        clickCallback.onResult(new ApiResult("",msg));
                        return;
                    }
                    // Video clicks use the VideoResponse click-through URL; a null or empty value
                    // is reported as a failure and is not dispatched.
                    String clickUrl = videoResponse.getClickThroughUrl();
                    if (TextUtils.isEmpty(clickUrl)) {
                        String msg = "handleAdVideoClick, but clickUrl in videoResponse is null";
                        clickCallback.onResult(new ApiResult("",msg));
                        return;
                    }
                    processClickUrl(adResponse, clickUrl, clickCallback);
                    break;
                }
                case handleUrlClick:{
                    // Generic URL clicks take the URL from the action model's params under
                    // "clickUrl". A missing model, missing params or a value that is not a String
                    // all leave the URL null, which ends in the empty-URL failure below.
                    String clickUrl = null;
                    if (comAdsActionModel != null && comAdsActionModel.params != null){
                         Object clickUrlObj = comAdsActionModel.params.get("clickUrl");
                        if(clickUrlObj!=null&&(clickUrlObj instanceof String)){
                            clickUrl=(String)clickUrlObj;
                        }
                    }
                    if (TextUtils.isEmpty(clickUrl)) {
                        String msg = "handleUrlClick, but clickUrl is null";
                        clickCallback.onResult(new ApiResult("",msg));
                        return;
                    }
                    processClickUrl(adResponse, clickUrl, clickCallback);
                    break;
                }
                case handleAdEndCardClick:{
                    processEndCardClick(adResponse, clickCallback);
                    break;
                }
                case handleAdChoicesClick:{
                    processAdChoicesClick(adResponse, clickCallback);
                    break;
                }
                default:{
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ClickHandlerApiProvider Unknown method: " + methodName);
                    String msg = "not support method: " + methodName;
                    clickCallback.onResult(new ApiResult("",msg));
                    break;
                }
            }
        }catch (Exception e){
            // Exceptions that escape processEndCardClick or processAdChoicesClick, which have no
            // catch of their own, also arrive here and become an error result carrying the
            // exception text.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,"ClickHandlerApiProvider execute failed: " + methodName,e);
            String msg = e.toString();
            clickCallback.onResult(new ApiResult("",msg));
        }


    }

    /**
     * End card clicks prefer the companion's click-through URL and fall back to the video's. For
     * example, video URL A with companion URL B dispatches B. With a null companion or an empty
     * companion URL, A is dispatched. If both are empty, a failure is reported.
     */
    public static void processEndCardClick(AdResponse adResponse, ApiResultCallback clickResultCallback){

        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            String msg = "handleAdEndCardClick, but videoResponse in adResponse is null";
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("",msg));
            return;
        }
        String clickUrl = videoResponse.getClickThroughUrl();
        Companion companion = videoResponse.getCompanion();
        if (companion != null) {
            if (!TextUtils.isEmpty(companion.getClickThroughUrl())) {
                clickUrl = companion.getClickThroughUrl();
            }
        }
        if (TextUtils.isEmpty(clickUrl)) {
            String msg = "handleAdEndCardClick, but clickUrl in companion is null";
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("",msg));
            return;
        }
        processClickUrl(adResponse, clickUrl, clickResultCallback);
    }

    /**
     * AdChoices clicks use only the first icon of the VideoResponse and open its click-through URL
     * straight in the native browser, skipping the UrlHandler path. A null video response, a null
     * or empty icon array, a null first icon or an empty URL each end in a failure result.
     */
    public static void processAdChoicesClick(AdResponse adResponse, ApiResultCallback clickResultCallback){
        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            String msg = "handleAdChoicesClick, but videoResponse in adResponse is null";
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("",msg));
            return;
        }
        Icon[] icons = videoResponse.getIcon();
        if (icons == null||icons.length==0) {
            String msg = "handleAdEndCardClick, but icons in videoResponse is null or empty";
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("",msg));
            return;
        }
        Icon icon = icons[0];
        if (icon==null) {
            String msg = "handleAdEndCardClick, but icon in icons is null";
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("",msg));
            return;
        }
        String clickUrl = icon.getClickThroughUrl();
        if (TextUtils.isEmpty(clickUrl)) {
            String msg = "handleAdVideoClick, but clickUrl in icon is null";
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("",msg));
            return;
        }
        adResponse.getOrt();
        openNativeBrowser(clickUrl,clickResultCallback);
    }

    /**
     * Opens a URL with an ACTION_VIEW intent on the application context from AppContextHolder. The
     * URL must pass UrlAction.OPEN_NATIVE_BROWSER.canHandle. Otherwise the thrown
     * UnsupportedUrlException is caught like any start failure and reported with the URL and the
     * exception text.
     */
    public static void openNativeBrowser(String clickUrl, ApiResultCallback clickResultCallback) {
        Context context = AppContextHolder.getInstance().getContext();
        try{
            Uri baseUrl =Uri.parse(clickUrl);
            String intentExceptionMessage = "Unable to load native browser url: " + baseUrl;
            Map intentMap = IntentUtils.intentMap;
            if (!UrlAction.OPEN_NATIVE_BROWSER.canHandle(baseUrl)) {
                throw new UnsupportedUrlException("Browser not support " + baseUrl);
            }
            Intent intent=new Intent("android.intent.action.VIEW", baseUrl);
            // Success is reported only after startActivity returns. It uses the three-argument
            // form, with OPEN_NATIVE_BROWSER as the action and the URL as both the clicked and the
            // final URL; failures use the two-argument URL-plus-message form.
            IntentUtils.startActivity(context, intent, intentExceptionMessage);
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("OPEN_NATIVE_BROWSER", clickUrl, clickUrl));
        }catch (Exception e){
            String msg = e.toString();
            ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult(clickUrl,msg));
        }
    }

    /**
     * Builds the click data map for dispatchClick. The click URL is always included; finalUrl,
     * defaultUrl, bundleId, landingPageUrl, clickAction and clickWebViewAction are added only when
     * the response has a non-empty value for each. An exception here is only logged, so in that
     * case this method does not invoke the callback.
     */
    public static void processClickUrl(AdResponse adResponse, String clickUrl, ApiResultCallback clickResultCallback){
        try{
            HashMap clickData = new HashMap<>();
            clickData.put("clickUrl", clickUrl);
            if (!TextUtils.isEmpty(adResponse.getFinalUrl())) {
                clickData.put("finalUrl", adResponse.getFinalUrl());
            }
            if (!TextUtils.isEmpty(adResponse.getDefaultUrl())) {
                clickData.put("defaultUrl", adResponse.getDefaultUrl());
            }
            if (!TextUtils.isEmpty(adResponse.getBundle())) {
                clickData.put("bundleId", adResponse.getBundle());
            }
            if (!TextUtils.isEmpty(adResponse.getLandingPageUrl())) {
                clickData.put("landingPageUrl", adResponse.getLandingPageUrl());
            }
            if (!TextUtils.isEmpty(adResponse.getClickNativeSequence())) {
                clickData.put("clickAction", adResponse.getClickNativeSequence());
            }
            if (!TextUtils.isEmpty(adResponse.getClickWebViewSequence())) {
                clickData.put("clickWebViewAction", adResponse.getClickWebViewSequence());
            }
            try {
                // Redirect limits come from the clickApiConfig object in the global config. When
                // that object exists, a missing field defaults to 10 for redirectTimes and 1000
                // for redirectTimeOut. When the config or the object is absent, neither key is
                // added, and any failure while reading is swallowed so the click is still
                // dispatched.
                GlobalConfig globalConfig = AppSettingHolder.instance.globalConfig;
                JSONObject clickConfig;
                try {
                    JSONObject configJson = globalConfig.getConfigJson();
                    if (configJson != null) {
                        clickConfig = configJson.optJSONObject("clickApiConfig");
                    } else {
                        clickConfig = null;
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [GlobalConfig] getClickApiConfig Failed: " + e);
                    clickConfig = null;
                }
                if (clickConfig != null) {
                    clickData.put("redirectTimes", clickConfig.optInt("redirectTimes", 10));
                    clickData.put("redirectTimeOut", clickConfig.optLong("redirectTimeOut", 1000L));
                }
            } catch (Exception ignored) {
            }
            // clickSrcOrt is added every time, unlike the optional keys above.
            clickData.put("clickSrcOrt", adResponse.getOrt());
            dispatchClick(clickData,clickResultCallback);
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [ClickHandlerApiProvider] handleClick failed: " + e);
        }
    }

    /**
     * Configures a UrlHandler from the click data and starts it on the application context; the
     * handler's outcome reaches the callback through a ClickUrlResultListener. Only an
     * empty clickUrl is reported here directly; other exceptions are just logged.
     */
    public static void dispatchClick(HashMap clickData, ApiResultCallback clickResultCallback) {
        try{
            String clickUrl = (String) clickData.get("clickUrl");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"handleClick, clickUrl = " + clickUrl);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"handleClick, clickData = " + clickData);

            if (TextUtils.isEmpty(clickUrl)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"handleClick, clickUrl is empty, click false");
                ((ClickHandlerApiProvider$1) clickResultCallback).onResult(new ApiResult("","handleClick, clickUrl is empty, click false"));
                return;
            }

            // processClickUrl never puts creativeId, so on that path the builder always gets
            // "default".
            String creativeId = (String) clickData.get("creativeId");

            if (TextUtils.isEmpty(creativeId)) {
                creativeId = "default";
            }
            UrlHandlerBuilder builder = new UrlHandlerBuilder();
            builder.creativeId = creativeId;
            builder.clickData = clickData;
            builder.resultListener = new ClickUrlResultListener(clickUrl, clickResultCallback);
            // The clickAction sequence replaces the builder's supported actions, and clearing
            // first drops whatever the builder started with. A sequence that parses to no actions
            // falls back to UrlAction.DEFAULT_ACTIONS, as does a map without clickAction.
            if (clickData.containsKey("clickAction")) {
                String clickActionStr = (String) clickData.get("clickAction");
                ArrayList parsedActions = UrlAction.fromSequence(clickActionStr);
                List clickAction = parsedActions.isEmpty() ? UrlAction.DEFAULT_ACTIONS : parsedActions;
                builder.supportedUrlActions.clear();
                builder.supportedUrlActions.addAll(clickAction);

            } else {
                List clickAction = UrlAction.DEFAULT_ACTIONS;
                builder.supportedUrlActions.clear();
                builder.supportedUrlActions.addAll(clickAction);
            }

            new UrlHandler(builder).handleUrl(AppContextHolder.getInstance().getContext(), clickUrl);
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [ClickHandlerApiProvider] handle failed: " + e);
        }
    }

    /**
     * Passes UrlHandler results back to the click callback. It keeps the original click URL so that
     * both outcomes can report it next to the handler's last displayed URL.
     */
    static class ClickUrlResultListener implements UrlResultListener {
        public final ApiResultCallback callback;
        public final String clickUrl;

        public ClickUrlResultListener(String clickUrl, ApiResultCallback callback) {
            this.callback = callback;
            this.clickUrl = clickUrl;
        }

        /**
         * Failure result: the original click URL plus a message naming the last action that failed.
         */
        @Override
        public final void onUnhandled(String lastDisplayedUrl, UrlAction lastFailedUrlAction) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"click url click failed, url = " + lastDisplayedUrl + "  lastFailedUrlAction = " + lastFailedUrlAction.name());
            String msg = "click failed, lastFailedUrlAction = " + lastFailedUrlAction.name();
            ((ClickHandlerApiProvider$1) callback).onResult(new ApiResult(this.clickUrl, msg));
        }

        /**
         * Success result in the same three-argument shape that openNativeBrowser uses: the name of the
         * action that handled the click, the original click URL, and the URL that was finally
         * displayed.
         */
        @Override
        public final void onHandled(String lastDisplayedUrl, UrlAction urlAction) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"click url click success, url = " + lastDisplayedUrl + "  urlAction = " + urlAction.name());
            ((ClickHandlerApiProvider$1) callback).onResult(new ApiResult(urlAction.name(), this.clickUrl, lastDisplayedUrl));
        }
    }
}
