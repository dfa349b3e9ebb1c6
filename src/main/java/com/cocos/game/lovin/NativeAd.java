/*
 * Keeps a pool of AppLovin MAX native ad units, one per id the delegate supplies, and shows one
 * loaded unit as an overlay on the activity. initialize builds the pool once, and each
 * NativeAdUnit starts loading as soon as it is constructed. After a failed load a unit retries
 * with a growing delay. showNativeAd ranks the ready units by revenue, while
 * showNativeAdByAdUnitId takes one unit by id. Either way the chosen unit is marked the winner and
 * shown. Its close button calls hide on the unit and then hideNativeAd here, which clears beShow
 * and asks every unit to load, so the winner is dropped and fetched again.
 */
package com.cocos.game.lovin;

import resources.Layouts;
import resources.ViewIds;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.cocos.game.AdNativeDelegate;
import com.cocos.game.AppActivity;
import com.cocos.game.ThinkingAnalytics;
import com.cocos.game.Utils;
import com.cocos.lib.GlobalObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {
    String TAG = "AppLovinNativeAd";

    protected AdNativeDelegate delegate = null;
    protected AppActivity mActivity;
    /**
     * Units keyed by ad unit id. createImps fills the map once, and the by-id show path can add
     * entries later. This is a HashMap, so the order of iteration is not the delegate's order, and
     * ties between equal revenues depend on it.
     */
    private final Map<String, NativeAdUnit> nativeImps = new HashMap<>();
    /**
     * Set once by initialize. The show methods fail through onFailedEvent while it is false.
     */
    private boolean beInited = false;
    /**
     * True from a successful show until hideNativeAd or onFailedEvent clears it. While it is set,
     * both show methods return without doing anything or raising an event.
     */
    private boolean beShow = false;

    /**
     * Both this constant and AD_FORMAT hold "Native". They fill different argument positions of
     * the AdRevenue reporting calls.
     */
    private static final String AdFormat = "Native";

    private static final String AD_TYPE = "native";
    private static final String AD_FORMAT = "Native";

    public NativeAd(AppActivity activity, AdNativeDelegate delegate) {
        mActivity = activity;
        this.delegate = delegate;
    }

    /**
     * Builds one unit per delegate id, and each constructor already starts a load. If the same id
     * appears twice, the later unit replaces the earlier map entry.
     */
    void createImps() {
        if (Utils.LOG_ENABLE) {
            Log.d(TAG, "createImps.");
        }
        for (final String adUnitId : this.delegate.getNativeIds()) {
            NativeAdUnit adUnit = new NativeAdUnit(adUnitId, mActivity, delegate);
            nativeImps.put(adUnitId, adUnit);
        }
    }

    //获取收益最高的native unitId
    public String getMostValuableNativeAd() {
        // Picks the ready unit with the highest revenue and returns it as JSON with the keys
        // native_unit_id, native_source and native_value. Unlike showNativeAd, it keeps Facebook
        // units with zero revenue. It also leaves isWinner and compareFailedCount untouched,
        // because it compares with a plain greater-than instead of compareRevenue.
        NativeAdUnit adUnit = null;
        Iterator<Map.Entry<String, NativeAdUnit>> iter = nativeImps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, NativeAdUnit> entry = iter.next();
            NativeAdUnit tempAd = entry.getValue();
            if (!tempAd.isReady()) {
                continue;
            }

            // Both branches apply the same strict greater-than test. With equal revenues, the
            // first unit met in map order stays chosen.
            if (tempAd.isFacebookNetwork()) {
                if (adUnit == null || tempAd.revenue > adUnit.revenue) {
                    adUnit = tempAd;
                }
            } else {
                if (adUnit == null || tempAd.revenue > adUnit.revenue) {
                    adUnit = tempAd;
                }
            }
        }
        // When no unit is ready, this starts loads on all units and returns an empty string. A
        // caller may ask again later.
        if (adUnit == null) {
            loadNativeAd();
            return "";
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("native_unit_id", adUnit.adUnitId);
            jsonObject.put("native_source", adUnit.networkName);
            jsonObject.put("native_value", adUnit.revenue);
            return jsonObject.toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, the method falls through and returns an empty string,
            // the same as when nothing is ready.
            e.printStackTrace();
        }
        return "";
    }

    //获取zero meta Native
    public String getNativeMetaZeroValue() {
        // Returns the first ready Facebook or Meta unit whose revenue is exactly 0.0. These are
        // the units that showNativeAd leaves out. When there is none, the result is an empty
        // string, and no reload is triggered here.
        NativeAdUnit adUnit = null;
        Iterator<Map.Entry<String, NativeAdUnit>> iter = nativeImps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, NativeAdUnit> entry = iter.next();
            NativeAdUnit tempAd = entry.getValue();
            if (!tempAd.isReady()) {
                continue;
            }

            if (tempAd.isFacebookNetwork()) {
                if (tempAd.revenue == 0.0) {
                    adUnit = tempAd;
                    break;
                }
            }
        }
        if (adUnit == null) {
            return "";
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("native_unit_id", adUnit.adUnitId);
            jsonObject.put("native_source", adUnit.networkName);
            jsonObject.put("native_value", adUnit.revenue);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void hideNativeAd() {
        // Called from a unit's close button after that unit has hidden itself. The loadNativeAd
        // call clears the winner and requests a new ad for it. Units that have lost eight or more
        // comparisons are refreshed as well.
        this.beShow = false;
        if (Utils.LOG_ENABLE) {
            Log.d(TAG, "hideNativeAd.");
        }
        loadNativeAd();
    }

    void initialize() {
        if (Utils.LOG_ENABLE) {
            Log.d(TAG, "initialize.");
        }
        // Makes a repeated initialize a no-op, so the pool and its loaders are built only once.
        if (this.beInited) {
            return;
        }
        this.beInited = true;
        this.createImps();
    }

    void loadNativeAd() {
        // Each unit's load decides for itself whether to discard its cached ad. Loaded units that
        // are neither the winner nor over the loss limit keep their ad.
        Iterator<Map.Entry<String, NativeAdUnit>> iter = nativeImps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, NativeAdUnit> entry = iter.next();
            NativeAdUnit tempAd = entry.getValue();
            tempAd.load();
        }
    }

    /**
     * Clears beShow so that a later show can go ahead, tells the delegate about the failure, and
     * refills the pool.
     */
    public void onFailedEvent() {
        if (Utils.LOG_ENABLE) {
            Log.d(TAG, "onFailedEvent.");
        }
        this.beShow = false;
        this.delegate.NativeAdFailed();
        loadNativeAd();
    }

    public void showNativeAd() {
        if (!this.beInited) {
            Log.e(TAG, "showNativeAd err! not init.");
            onFailedEvent();
            return;
        }
        // An ad already on screen makes this return silently. No failure event reaches the
        // delegate.
        if (this.beShow) return;

        // Example: ready units A at 0.5 and B at 0.8, met in that order. A is taken first without
        // any comparison. Then A.compareRevenue(B) finds 0.5 < 0.8, so B becomes the winner and
        // A's compareFailedCount rises to 1.
        NativeAdUnit adUnit = null;
        Iterator<Map.Entry<String, NativeAdUnit>> iter = nativeImps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, NativeAdUnit> entry = iter.next();
            NativeAdUnit tempAd = entry.getValue();
            if (!tempAd.isReady()) {
                continue;
            }

            // A Facebook or Meta unit whose revenue is exactly 0.0 is never shown by this path.
            // getNativeMetaZeroValue reports those units instead.
            if (tempAd.isFacebookNetwork()) {
                if (tempAd.revenue != 0.0) {
                    adUnit = getCompareValue(adUnit, tempAd);
                }
            } else {
                adUnit = getCompareValue(adUnit, tempAd);
            }
        }
        // If no candidate is left, the delegate is told about the failure and every unit reloads.
        if (adUnit == null) {
            onFailedEvent();
            return;
        }
        // beShow is set before show. The early return in show cannot happen here, because isReady
        // already confirmed beLoaded. A lone candidate was never compared, so it is marked the
        // winner here, and the next load replaces its shown ad.
        this.beShow = true;
        adUnit.isWinner = true;
        adUnit.show();
    }

    /**
     * The first candidate is returned without any comparison. Each later candidate goes through
     * compareRevenue, which updates isWinner and the loss counters on both units.
     */
    private NativeAdUnit getCompareValue(NativeAdUnit adUnitLeft, NativeAdUnit adUnitRight) {
        if (adUnitLeft == null) {
            return adUnitRight;
        }
        return adUnitLeft.compareRevenue(adUnitRight);
    }

    /**
     * Shows the named unit with no revenue ranking and sets isWinner directly, so the next load
     * discards its ad. An unknown id is added to the pool and starts loading only when
     * Utils.LOG_ENABLE is true. Even then the new unit is not ready yet, so this call ends in
     * onFailedEvent.
     */
    public void showNativeAdByAdUnitId(String unitId) {
        if (!this.beInited) {
            Log.e(TAG, "showNativeAd err! not init.");
            onFailedEvent();
            return;
        }
        if (this.beShow) return;

        NativeAdUnit adUnit = null;
        if (nativeImps.containsKey(unitId)) {
            adUnit = nativeImps.get(unitId);
        } else {
            if (Utils.LOG_ENABLE) {
                adUnit = new NativeAdUnit(unitId, mActivity, delegate);
                nativeImps.put(unitId, adUnit);
                adUnit.load();
            }
        }

        if (adUnit == null) {
            onFailedEvent();
            return;
        }
        if (!adUnit.isReady()) {
            onFailedEvent();
            return;
        }
        this.beShow = true;
        adUnit.isWinner = true;
        adUnit.show();
    }

    /**
     * One MAX native ad unit. It holds its loader, the last loaded MaxAd, the view the loader
     * fills, and the state used for ranking. The flow runs create, then requestLoadAd, which sets
     * beRequesting, then onNativeAdLoaded, which sets beLoaded, then show, then hide, then load,
     * which clears the ad when the unit was the winner. It extends AdRevenue for the _report
     * methods and receives revenue callbacks as the loader's MaxAdRevenueListener.
     */
    class NativeAdUnit extends AdRevenue implements MaxAdRevenueListener {
        String adUnitId;
        MaxNativeAdView nativeAdView = null;
        MaxNativeAdLoader adLoader = null;
        MaxAd maxAd = null;

        boolean beLoaded = false;
        boolean beRequesting = false;
        int loadFailCount;
        /**
         * A value of -1 means no ad has been loaded since the last clearData. A successful load
         * replaces it with the ad's revenue.
         */
        double revenue = -1;
        String networkName = "";
        /**
         * Counts how many times this unit has lost in compareRevenue since the last clearData.
         * When it reaches 8, load discards the cached ad and requests a new one.
         */
        private int compareFailedCount = 0;
        /**
         * Set for the unit chosen to show. The next load call clears its data and requests a new
         * ad, so a shown ad is never offered again.
         */
        public boolean isWinner = false;
        /**
         * Set in requestLoadAd. The load callbacks subtract it from the current time to report how
         * long the load took in milliseconds.
         */
        long loadStartTime = 0;
        float mediaAspectRatio = 0;

        private LinearLayout adContainer;

        private int countdownSeconds = 3; // 倒计时秒数
        private CountDownTimer countDownTimer;

        private FrameLayout bottomLayout;
        private FrameLayout topLayout;
        private LinearLayout nativeLayout;
        private LinearLayout titleLayout;
        private RelativeLayout bodyTextLayout;
        private FrameLayout mediaLayout;
        private FrameLayout ctaButtonLayout;
        private View adView;

        private AdNativeDelegate nativeDelegate;

        private Button closeButton;
        private Button closeLeftButton;
        private Button closeRightButton;

        private TextView ctaText, delayTimeText;
        /**
         * Consecutive load failures beyond this count stop the automatic retries.
         */
        private final int maxRetryCount = 3;

        /**
         * The assignment to mActivity writes the outer NativeAd field, because this class declares
         * none of its own. create() starts loading at once, so constructing a unit has network
         * side effects.
         */
        public NativeAdUnit(String adUnitId, AppActivity activity, AdNativeDelegate nativeDelegate) {
            this.adUnitId = adUnitId;
            mActivity = activity;
            this.nativeDelegate = nativeDelegate;
            loadFailCount = 0;
            adContainer = new LinearLayout(mActivity);
            adContainer.setOrientation(LinearLayout.VERTICAL);
            create();
        }

        /**
         * Resets the load and selection state but keeps maxAd and nativeAdView. The previous maxAd
         * is destroyed only when the next load succeeds, in onNativeAdLoaded, or when the unit is
         * hidden or recreated.
         */
        final void clearData() {
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "clearData. adUnitId:" + adUnitId);
            }
            beRequesting = false;
            beLoaded = false;
            revenue = -1;
            networkName = "";
            compareFailedCount = 0;
            isWinner = false;
        }

        /**
         * Returns whichever unit has the higher revenue, marks it the winner, and adds one loss to
         * the other unit. The test is a strict less-than, so a tie keeps this unit. Example: this
         * at 0.3 and right at 0.3 leaves this as the winner, and right.compareFailedCount goes up
         * by 1.
         */
        private NativeAdUnit compareRevenue(NativeAdUnit adUnitRight) {
            if (this.revenue < adUnitRight.revenue) {
                this.isWinner = false;
                compareFailedCount++;
                adUnitRight.isWinner = true;
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "compareValue win unitId: " + adUnitRight.adUnitId + " adRevenue: " + adUnitRight.revenue);
                    Log.d(TAG, "compareValue lost unitId: " + this.adUnitId + " adRevenue: " + this.revenue + " lost count:" + this.compareFailedCount);
                }
                return adUnitRight;
            } else {
                this.isWinner = true;
                adUnitRight.isWinner = false;
                adUnitRight.compareFailedCount++;
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "compareValue win unitId: " + this.adUnitId + " adRevenue: " + this.revenue);
                    Log.d(TAG, "compareValue lost unitId: " + adUnitRight.adUnitId + " adRevenue: " + adUnitRight.revenue + " lost count:" + adUnitRight.compareFailedCount);
                }
                return this;
            }
        }

        /**
         * Inflates a fresh layout through bindViews. The binder maps the layout's view ids to the
         * MAX title, body, icon, media and call-to-action slots. The returned view is what
         * requestLoadAd hands to loadAd for filling.
         */
        private MaxNativeAdView createAdView() {
            bindViews();
            final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(adView)
                    .setTitleTextViewId(ViewIds.xa_inters_title)
                    .setBodyTextViewId(ViewIds.xa_inters_desc)
                    .setIconImageViewId(ViewIds.xa_inters_icon_img)
                    .setMediaContentViewGroupId(ViewIds.xa_media_content)
                    .setCallToActionButtonId(ViewIds.xa_inters_click_btn)
                    .build();

            return new MaxNativeAdView(binder, mActivity);
        }

        private int dpToPx(Context context, float dp) {
            // Rounds half up. Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which
            // becomes 28 px.
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dp * density + 0.5f); // 四舍五入
        }

        final float getMediaAspectRatio(final MaxNativeAd nativeAd) {
            // Returns 0 for a missing ad or a NaN ratio, so the reporting calls always receive a
            // finite number.
            if (null == nativeAd) {
                return 0;
            }
            float mediaAspectRatio = nativeAd.getMediaContentAspectRatio();
            if (Float.isNaN(mediaAspectRatio)) {
                mediaAspectRatio = 0;
            }
            return mediaAspectRatio;
        }

        //判断广告是否是facebook媒介
        private boolean isFacebookNetwork() {
            // Matches "facebook" or "meta" anywhere in the network name, ignoring case. With no ad
            // it returns false. maxAd survives clearData, so after a clear this still reflects the
            // last loaded ad.
            if (maxAd == null) {
                return false;
            }
            String networkName = maxAd.getNetworkName().toLowerCase();
            return networkName.contains("facebook") || networkName.contains("meta");
        }

        private boolean isReady() {
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "isReady. adUnitId:" + adUnitId + ",beLoaded:" + beLoaded);
            }
            return beLoaded;
        }

        /**
         * Runs when an ad expires. It destroys the loader and the cached ad, then create builds a
         * new loader and view and starts a load. create also resets beLoaded, so the pool does not
         * offer the expired ad.
         */
        final void recreate() {
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "reCreate. adUnitId:" + adUnitId);
            }
            destroyAd();
            create();
        }


        private void bindViews() {
            // Runs each time a view is created, so every layout field and closeButton points at
            // the view currently bound to the loader. Both close buttons start hidden, and the
            // left one serves as closeButton. The countdown text starts at "3s".
            adView = LayoutInflater.from(mActivity).inflate(Layouts.max_native, null);

            nativeLayout = adView.findViewById(ViewIds.native_layout);
            topLayout = adView.findViewById(ViewIds.top_layout);
            mediaLayout = adView.findViewById(ViewIds.media_layout);
            bodyTextLayout = adView.findViewById(ViewIds.body_text_layout);
            titleLayout = adView.findViewById(ViewIds.title_layout);
            ctaButtonLayout = adView.findViewById(ViewIds.cta_button_layout);
            bottomLayout = adView.findViewById(ViewIds.bottom_layout);
            closeLeftButton = adView.findViewById(ViewIds.b2x_inters_close_left);
            closeRightButton = adView.findViewById(ViewIds.b2x_inters_close_right);

            closeLeftButton.setVisibility(View.GONE);
            closeRightButton.setVisibility(View.GONE);

            delayTimeText = adView.findViewById(ViewIds.delay_time);
            delayTimeText.setText("3s");
            closeButton = closeLeftButton;
            ctaText = adView.findViewById(ViewIds.xa_inters_click_btn);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is told about the close with this unit's network and revenue.
                    // hide then removes the overlay, and the outer hideNativeAd clears beShow and
                    // reloads the pool.
                    nativeDelegate.NativeAdClose(adUnitId, networkName, revenue);
                    hide();
                    hideNativeAd();
                }
            });
        }

        private void applyFacebookLayout() {

            // All sizes come from LayoutSize in dp and are converted through dpToPx. The container
            // height is the sum of the media, title, body, button and bottom heights plus one
            // bottomMargin.
            LayoutSize layoutSize = new LayoutSize();

            float closeSize = layoutSize.closeSize;
            float bottomMargin = layoutSize.bottomMargin;
            float mediaHeight = layoutSize.mediaHeight;
            float titleHeight = layoutSize.titleHeight;
            float bodyHeight = layoutSize.bodyHeight;
            float buttonHeight = layoutSize.buttonHeight;
            int delayTimeShow = layoutSize.delayTimeShow;
            float bottomHeight = layoutSize.bottomHeight;

            // 设置广告容器高度
            ViewGroup.LayoutParams layoutParams = nativeLayout.getLayoutParams();
            layoutParams.height = dpToPx(mActivity, mediaHeight + titleHeight + bodyHeight + buttonHeight + bottomHeight + bottomMargin);
            nativeLayout.setLayoutParams(layoutParams);

            // 设置图片区域高度
            ViewGroup.LayoutParams mediaLayoutParams = mediaLayout.getLayoutParams();
            mediaLayoutParams.height = dpToPx(mActivity, mediaHeight);
            mediaLayout.setLayoutParams(mediaLayoutParams);

            // 设置描述文案高度
            ViewGroup.LayoutParams bodyTextLp = bodyTextLayout.getLayoutParams();
            bodyTextLp.height = dpToPx(mActivity, bodyHeight);
            bodyTextLayout.setLayoutParams(bodyTextLp);

            // 设置标题高度
            ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
            titleLp.height = dpToPx(mActivity, titleHeight);
            titleLayout.setLayoutParams(titleLp);

            // 设置描述文案高度
            ViewGroup.LayoutParams bodyTextLayoutParams = bodyTextLayout.getLayoutParams();
            bodyTextLayoutParams.height = dpToPx(mActivity, bodyHeight);
            bodyTextLayout.setLayoutParams(bodyTextLayoutParams);

            // 设置按钮高度
            ViewGroup.LayoutParams ctaButtonLp = ctaButtonLayout.getLayoutParams();
            ctaButtonLp.height = dpToPx(mActivity, buttonHeight);
            ctaButtonLayout.setLayoutParams(ctaButtonLp);
            // setTextSize(float) takes sp units. A buttonHeight of 36 would give text of 12 sp.
            ctaText.setTextSize(buttonHeight / 3.0f);

            // 设置顶部（关闭按钮）高度
            LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            // The top bar is 2*bottomMargin + closeSize tall, and its negative bottom margin pulls
            // the next view up by 2*bottomMargin. With bottomMargin 4 and closeSize 20, the bar is
            // 28 dp and overlaps the next view by 8 dp.
            topLayoutParams.height = dpToPx(mActivity, (2 * bottomMargin + closeSize));
            topLayoutParams.bottomMargin = -1 * dpToPx(mActivity, 2 * bottomMargin);
            topLayout.setLayoutParams(topLayoutParams);

            // 设置底部（广告标识区域）高度
            ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
            bottomLayoutParams.height = dpToPx(mActivity, bottomHeight);
            bottomLayout.setLayoutParams(bottomLayoutParams);

            // 设置关闭按钮/倒计时的参数
            FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            buttonLayoutParams.width = dpToPx(mActivity, closeSize);
            buttonLayoutParams.height = dpToPx(mActivity, closeSize);
            buttonLayoutParams.bottomMargin = dpToPx(mActivity, bottomMargin); // 设置边距
            closeButton.setLayoutParams(buttonLayoutParams);

            FrameLayout.LayoutParams delayTimeParams = (FrameLayout.LayoutParams) delayTimeText.getLayoutParams();
            // The countdown text is 1.5 times as wide as the close button and just as tall. A
            // closeSize of 20 gives a 30 by 20 dp box.
            delayTimeParams.width = dpToPx(mActivity, closeSize * 1.5f);
            delayTimeParams.height = dpToPx(mActivity, closeSize);
            delayTimeParams.bottomMargin = dpToPx(mActivity, bottomMargin); // 设置边距
            delayTimeText.setLayoutParams(delayTimeParams);

            if (delayTimeShow <= 0) {
                delayTimeText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        private void applyDefaultLayout() {

            // Uses the same steps as applyFacebookLayout but reads the _0 sizes from LayoutSize.
            // The top bar gets a minimum height and no negative margin, and the countdown box is
            // sized from closeSize plus 10 instead of a factor.
            LayoutSize layoutSize = new LayoutSize();

            float closeSize = layoutSize.closeSize_0;
            float bottomMargin = layoutSize.bottomMargin_0;
            float mediaHeight = layoutSize.mediaHeight_0;
            float titleHeight = layoutSize.titleHeight_0;
            float bodyHeight = layoutSize.bodyHeight_0;
            float buttonHeight = layoutSize.buttonHeight_0;
            int delayTimeShow = layoutSize.delayTimeShow_0;
            float bottomHeight = layoutSize.bottomHeight_0;

            float topLayoutHeight = 2 * bottomMargin + closeSize;
            // Example: bottomMargin 2 and closeSize 15 give a top bar of 19 dp, which is raised to
            // 27 dp.
            if (topLayoutHeight < 27) {
                topLayoutHeight = 27;
            }

            // 设置广告容器高度
            ViewGroup.LayoutParams layoutParams = nativeLayout.getLayoutParams();
            layoutParams.height = dpToPx(mActivity, mediaHeight + titleHeight + bodyHeight + buttonHeight + bottomHeight + bottomMargin);
            nativeLayout.setLayoutParams(layoutParams);

            // 设置图片区域高度
            ViewGroup.LayoutParams mediaLayoutParams = mediaLayout.getLayoutParams();
            mediaLayoutParams.height = dpToPx(mActivity, mediaHeight);
            mediaLayout.setLayoutParams(mediaLayoutParams);

            // 设置描述文案高度
            ViewGroup.LayoutParams bodyTextLp = bodyTextLayout.getLayoutParams();
            bodyTextLp.height = dpToPx(mActivity, bodyHeight);
            bodyTextLayout.setLayoutParams(bodyTextLp);

            // 设置标题高度
            ViewGroup.LayoutParams titleLp = titleLayout.getLayoutParams();
            titleLp.height = dpToPx(mActivity, titleHeight);
            titleLayout.setLayoutParams(titleLp);

            // 设置描述文案高度
            ViewGroup.LayoutParams bodyTextLayoutParams = bodyTextLayout.getLayoutParams();
            bodyTextLayoutParams.height = dpToPx(mActivity, bodyHeight);
            bodyTextLayout.setLayoutParams(bodyTextLayoutParams);

            // 设置按钮高度
            ViewGroup.LayoutParams ctaButtonLp = ctaButtonLayout.getLayoutParams();
            ctaButtonLp.height = dpToPx(mActivity, buttonHeight);
            ctaButtonLayout.setLayoutParams(ctaButtonLp);
            ctaText.setTextSize(buttonHeight / 3.0f);

            // Despite the variable name, these are the top bar's params. The bar is set to the
            // clamped topLayoutHeight.
            ViewGroup.LayoutParams bottomLayoutParams = topLayout.getLayoutParams();
            bottomLayoutParams.height = dpToPx(mActivity, topLayoutHeight);
            topLayout.setLayoutParams(bottomLayoutParams);

            ViewGroup.LayoutParams bottomLp = bottomLayout.getLayoutParams();
            bottomLp.height = dpToPx(mActivity, bottomHeight);
            bottomLayout.setLayoutParams(bottomLp);

            // 设置关闭按钮/倒计时的参数
            FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            buttonLayoutParams.width = dpToPx(mActivity, closeSize);
            buttonLayoutParams.height = dpToPx(mActivity, closeSize);
            buttonLayoutParams.bottomMargin = dpToPx(mActivity, bottomMargin); // 设置边距
            closeButton.setLayoutParams(buttonLayoutParams);

            FrameLayout.LayoutParams delayTimeParams = (FrameLayout.LayoutParams) delayTimeText.getLayoutParams();
            // The close button was sized above, before this clamp, so only the countdown box uses
            // the raised value. Example: a closeSize of 20 becomes 25, which gives a 35 by 25 dp
            // box while the button stays at 20 dp.
            if (closeSize < 25) {
                closeSize = 25;
            }
            delayTimeParams.width = dpToPx(mActivity, closeSize + 10);
            delayTimeParams.height = dpToPx(mActivity, closeSize);
            delayTimeParams.bottomMargin = dpToPx(mActivity, bottomMargin); // 设置边距
            delayTimeText.setLayoutParams(delayTimeParams);

            if (delayTimeShow <= 0) {
                delayTimeText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The listener and the revenue listener are attached before the first request.
         * nativeAdView must exist before load, because requestLoadAd passes it to loadAd.
         * Resetting beLoaded here keeps isReady false until the new loader delivers an ad.
         */
        private void create() {
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "create. adUnitId:" + adUnitId);
            }
            adLoader = new MaxNativeAdLoader(adUnitId);
            adLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd maxAd) {

                    // The previous MaxAd is destroyed before it is replaced, so each loader holds
                    // at most one live ad.
                    if (NativeAdUnit.this.maxAd != null) {
                        adLoader.destroy(NativeAdUnit.this.maxAd);
                    }
                    // save ad
                    NativeAdUnit.this.maxAd = maxAd;
                    NativeAdUnit.this.nativeAdView = nativeAdView;

                    // Revenue and network name are cached here. The outer ranking, the JSON
                    // results and the delegate start and close callbacks all read them.
                    revenue = NativeAdUnit.this.maxAd.getRevenue();
                    networkName = NativeAdUnit.this.maxAd.getNetworkName();
                    mediaAspectRatio = getMediaAspectRatio(NativeAdUnit.this.maxAd.getNativeAd());

                    long duration = System.currentTimeMillis() - loadStartTime;
                    _reportEventLoadAdSucc(AD_TYPE, AD_FORMAT, NativeAdUnit.this.maxAd, AdFormat,duration,mediaAspectRatio);
                    if (Utils.LOG_ENABLE) {
                        Log.d(TAG, "onNativeAdLoaded unitId: " + NativeAdUnit.this.adUnitId + " adRevenue: " + revenue);
                        Log.d(TAG, "onNativeAdLoaded networkName: " + NativeAdUnit.this.maxAd.getNetworkName());
                        Log.d(TAG, "onNativeAdLoaded networkPlacememtName: " + NativeAdUnit.this.maxAd.getNetworkPlacement());
                    }

                    // beLoaded makes the unit ready. Resetting loadFailCount means later failures
                    // start the backoff again from 2 seconds.
                    beLoaded = true;
                    beRequesting = false;
                    loadFailCount = 0;
                }

                // MAX SDK Callbacks
                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Exponential backoff. Failure counts 1, 2 and 3 wait 2, 4 and 8 seconds
                    // before requestLoadAd runs again.
                    loadFailCount++;
                    long duration = System.currentTimeMillis() - loadStartTime;
                    _reportEventLoadAdFailed(AD_TYPE, AD_FORMAT, adUnitId, error,AdFormat,duration);
                    if (Utils.LOG_ENABLE) {
                        Log.d(TAG, "onNativeAdLoadFailed. adUnitId:" + adUnitId + ",code:" + error.getCode() + ",msg:" + error.getMessage());
                    }
                    // Clearing resets beRequesting. Without that, the delayed requestLoadAd would
                    // return at its guard.
                    clearData();

                    // After the fourth consecutive failure, no retry is scheduled. A later load()
                    // from the outer class still makes a request, because load does not check
                    // loadFailCount.
                    if (loadFailCount > maxRetryCount) {
                        return;
                    }

                    int retryCount = Math.min(6, loadFailCount);
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryCount));

                    // A Handler made with no arguments posts to the looper of the thread that runs
                    // this callback.
                    new Handler().postDelayed(() -> requestLoadAd(), delayMillis);
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    if (Utils.LOG_ENABLE) {
                        Log.d(TAG, "onNativeAdClicked. adUnitId:" + NativeAdUnit.this.adUnitId);
                    }
                    _reportClickShowAd(AD_FORMAT, ad);
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                    if (Utils.LOG_ENABLE) {
                        Log.d(TAG, "onNativeAdExpired. adUnitId:" + NativeAdUnit.this.adUnitId);
                    }

                    recreate();
                }
            });
            // This unit receives the paid-revenue callbacks for every ad this loader delivers.
            adLoader.setRevenueListener(this);
            nativeAdView = createAdView();
            beLoaded = false;
            load();
        }

        /**
         * Reports the cache clear with the current network name and revenue. It then destroys the
         * cached ad and the loader, and does nothing if no loader exists.
         */
        private void destroyAd() {
            if (adLoader == null) {
                return;
            }
            _reportClearCacheAd(AD_FORMAT,adUnitId,networkName,revenue);
            if (maxAd != null) {
                adLoader.destroy(maxAd);
            }
            adLoader.destroy();
        }

        final void requestLoadAd() {
            // Stops a second request while one is still in flight or while an ad is cached.
            // beRequesting stays set until the loaded or failed callback clears it.
            if (beRequesting || beLoaded) {
                return;
            }
            beRequesting = true;
            adLoader.loadAd(nativeAdView);
            loadStartTime = System.currentTimeMillis();
            _reportEventloadAd(AD_TYPE, AD_FORMAT, adUnitId, AdFormat);
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "requestLoadAd. unitId: " + adUnitId);
            }
        }

        /**
         * The checks run in order. First, eight or more comparison losses discard the cached ad.
         * Next, being the winner discards it. Otherwise a request is made only if no ad is loaded.
         * Example: a loaded unit that lost 8 rankings is cleared and fetches again, even though
         * its ad was never shown.
         */
        public void load() {
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "load. adUnitId: " + adUnitId);
            }

            if (compareFailedCount >= 8) {
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "clear compareFailedCount unitId: " + adUnitId);
                }
                clearData();
                requestLoadAd();
                return;
            }

            if (this.isWinner) {
                if (Utils.LOG_ENABLE) {
                    Log.d(TAG, "clear isWinner unitId: " + adUnitId);
                }
                clearData();
                requestLoadAd();
                return;
            }

            if (!isReady()) {
                requestLoadAd();
            }
        }

        /**
         * Returns false if no ad is loaded. Otherwise it notifies the delegate that the ad is
         * starting and posts the UI work to the UI thread. It returns true before the view is
         * attached.
         */
        public boolean show() {
            if (!this.beLoaded) {
                return false;
            }
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "show. adUnitId: " + adUnitId);
            }

            nativeDelegate.NativeAdStart(adUnitId, networkName, revenue);

            GlobalObject.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The countdown hides the close button and shows the timer; the layout
                        // step after it shows the button at once when its delay is zero or less.
                        startCountdown(closeButton, delayTimeText);
                        // The network decides between the two size sets. Both layouts resize the
                        // views that bindViews found in the currently bound layout.
                        if (isFacebookNetwork()) {
                            applyFacebookLayout();
                        } else {
                            applyDefaultLayout();
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,  // 宽度
                                LinearLayout.LayoutParams.MATCH_PARENT  // 高度
                        );
                        // The container is added to the activity's content here and removed again
                        // in hide. Showing again without hide would try to add a view that already
                        // has a parent.
                        mActivity.addContentView(adContainer, layoutParams);

                        adContainer.removeAllViews();
                        adContainer.setGravity(Gravity.CENTER_VERTICAL);
                        adContainer.addView(nativeAdView, layoutParams);

                        if (null != maxAd) {
                            _reportAdGetPrice(AD_FORMAT, maxAd,AdFormat,mediaAspectRatio);
                        }
                    } catch (Exception ex) {
                        // Any failure while building the overlay is only printed. The delegate
                        // receives no failure callback from this path.
                        ex.printStackTrace();
                    }
                }
            });
            return true;
        }

        /**
         * Hides the close button for about three seconds. Each tick shows one less than the
         * counter and then decrements it, so the first tick shows "2s". onFinish hides the text
         * and reveals the close button.
         */
        public void startCountdown(final Button closeButton, final TextView delayTimeText) {

            delayTimeText.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            countdownSeconds = 3;

            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String text = (countdownSeconds - 1) + "s";
                    delayTimeText.setText(text);
                    countdownSeconds--;
                }

                @Override
                public void onFinish() {
                    delayTimeText.setVisibility(View.GONE);

                    closeButton.setVisibility(View.VISIBLE);
                }
            }.start();
        }


        public void hide() {
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "hide. adUnitId:" + adUnitId);
            }
            // Cancelling the timer stops a pending onFinish from changing the views after the
            // overlay has been removed.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // 销毁广告视图
            if (maxAd != null) {
                adLoader.destroy(maxAd);
            }

            // 如果广告容器已被添加到界面，从界面中移除
            if (adContainer != null) {
                // Detaching the container from its parent lets a later show add it to the content
                // view again.
                if (adContainer.getParent() != null) {
                    ((ViewGroup) adContainer.getParent()).removeView(adContainer);
                }
            }

        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            if (Utils.LOG_ENABLE) {
                Log.d(TAG, "onAdRevenuePaid.");
            }
            reportRevenue(ad, 4);
            _reportMaxAdPostbacks(AD_FORMAT, ad,AdFormat,mediaAspectRatio);

            ThinkingAnalytics.getInstance().onAdRevenuePaid(ad);
        }
    }
}
