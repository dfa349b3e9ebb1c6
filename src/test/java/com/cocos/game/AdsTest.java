/*
 * Robolectric tests that launch the game, drive every ad format only through SdkBrigde's static
 * entries, and then check the messages the script receives, the reports handed to each analytics
 * library and the load requests per unit. The tests cover ranking by revenue, reloads, one
 * full-screen ad at a time, the native overlay's countdown and the open ad's start deadline.
 * Removing a unit from Mediation.FILL leaves that unit without an ad. The table is copied when
 * each test instance is built and restored after the test, so removals never reach the next test.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.applovin.impl.Mediation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit builds a new instance for each test, so this copy is taken before every test runs.
     */
    private final Map<String, String[]> fill = new HashMap<>(Mediation.FILL);

    @After
    public void restoreFill() {
        Mediation.FILL.clear();
        Mediation.FILL.putAll(fill);
    }

    /**
     * This reads the unit id out of an ad event message.
     */
    private static String unit(String json) throws Exception {
        return new JSONObject(json).getString("adUnitId");
    }

    /**
     * After the show, one bannerShow message is expected and the banner is the root layout's only
     * child. Hiding it must leave the layout empty.
     */
    @Test
    public void bannerShowsAndHides() {
        AppActivity activity = Game.launch().get();
        SdkBrigde.showBanner();
        Game.idle(2);
        assertEquals(1, Game.messages("bannerShow").size());
        assertEquals(1, activity.getRootLayout().getChildCount());

        SdkBrigde.hideBanner();
        assertEquals(0, activity.getRootLayout().getChildCount());
    }

    @Test
    public void interstitialShowsTheHighestRevenueAndItsImpressionIsPaidEverywhere() throws Exception {
        Game.launch();
        Game.idle(2);
        assertTrue(SdkBrigde.interstitialAvailable());
        // The second interstitial unit wins the ranking on revenue.
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID_2",
                new JSONObject(SdkBrigde.getMostValuableInterstitial()).getString("interstitial_unit_id"));

        SdkBrigde.showInterstitial();
        Game.idle(0);
        JSONObject start = new JSONObject(Game.messages("interstitialAdStart").get(0));
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID_2", start.getString("adUnitId"));
        assertEquals("Google AdMob", start.getString("adNetwork"));
        assertEquals(0.009, start.getDouble("revenue"), 0);
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID_2", unit(Game.messages("interstitialAdClose").get(0)));

        // Ten ad_impression events reach Firebase in this run.
        assertEquals(10, Game.sent("Firebase", "logEvent ad_impression").size());
        // Only one ad_impression1000 event should carry value=9.0, which is 1000 times the 0.009
        // revenue, together with the winning unit.
        assertEquals(1, Game.sent("Firebase", "logEvent ad_impression1000 ").stream()
                .filter(bundle -> bundle.contains("value=9.0") && bundle.contains("YOUR_INTERSTITIAL_AD_UNIT_ID_2")).count());
        String appsFlyer = Game.sent("AppsFlyer", "logAdRevenue ").get(0);
        assertTrue(appsFlyer, appsFlyer.startsWith("Google AdMob APPLOVIN_MAX 0.009 USD"));
        assertTrue(appsFlyer, appsFlyer.contains("country=US") && appsFlyer.contains("ad_type=interstitial")
                && appsFlyer.contains("ad_unit=YOUR_INTERSTITIAL_AD_UNIT_ID_2") && appsFlyer.contains("placement="));
        assertEquals(1, Game.sent("Facebook", "logEvent AdImpression 0.009 ").size());
        JSONObject price = new JSONObject(Game.messages("adPrice").get(0));
        assertEquals(0.009, price.getDouble("revenue"), 0);
        // adType 2 is the number that Utils.convertAdTypeToName turns into interstitial.
        assertEquals(2, price.getInt("adType"));
        // Each of the three ThinkingData events must carry the winning unit and the country code
        // US.
        for (String event : new String[]{"Max_sdk_postbacks", "CK_Ads_GetPrice", "ad_revenue"}) {
            JSONObject report = new JSONObject(Game.sent("ThinkingData", "track " + event + " ").get(0));
            assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID_2", report.getString("ad_unit_id"));
            assertEquals("US", report.getString("max_country_code"));
        }
    }

    /**
     * After the first show, the winner has been requested twice and the losing unit once, and no
     * cache clear is reported. After a second show, the unit that lost both times is reported in
     * CK_ClearCache and requested again, giving counts of 2 and 3.
     */
    @Test
    public void theShownWinnerReloadsAndAUnitThatLostTwiceIsRebuilt() {
        Game.launch();
        Game.idle(2);
        SdkBrigde.showInterstitial();
        Game.idle(2);
        assertTrue(Game.sent("ThinkingData", "track CK_ClearCache ").isEmpty());
        assertEquals(1, Game.requests("YOUR_INTERSTITIAL_AD_UNIT_ID"));
        assertEquals(2, Game.requests("YOUR_INTERSTITIAL_AD_UNIT_ID_2"));

        SdkBrigde.showInterstitial();
        Game.idle(2);
        assertEquals(2, Game.messages("interstitialAdClose").size());
        assertEquals(1, Game.sent("ThinkingData", "track CK_ClearCache ").size());
        assertTrue(Game.sent("ThinkingData", "track CK_ClearCache ").get(0).contains("\"YOUR_INTERSTITIAL_AD_UNIT_ID\""));
        assertEquals(2, Game.requests("YOUR_INTERSTITIAL_AD_UNIT_ID"));
        assertEquals(3, Game.requests("YOUR_INTERSTITIAL_AD_UNIT_ID_2"));
    }

    @Test
    public void rewardedShowsTheHighestRevenueAndCompletesRewarded() throws Exception {
        Game.launch();
        Game.idle(2);
        assertTrue(SdkBrigde.rewardAvailable());
        assertEquals("YOUR_REWARD_AD_UNIT_ID_2",
                new JSONObject(SdkBrigde.getMostValuableRewardAd()).getString("reward_unit_id"));

        SdkBrigde.showReward();
        Game.idle(0);
        assertEquals("YOUR_REWARD_AD_UNIT_ID_2", unit(Game.messages("rewardAdStart").get(0)));
        JSONObject complete = new JSONObject(Game.messages("rewardAdComplete").get(0));
        assertEquals("YOUR_REWARD_AD_UNIT_ID_2", complete.getString("adUnitId"));
        assertTrue(complete.getBoolean("rewarded"));
        // adType 3 maps to rewarded.
        assertEquals(3, new JSONObject(Game.messages("adPrice").get(0)).getInt("adType"));
    }

    /**
     * A reward shown while the interstitial is up fails at once, and the other way round too. Once
     * the first ad is done, another interstitial show starts normally.
     */
    @Test
    public void aFullScreenAdShownOverAnotherFailsAndTheNextShowRuns() {
        Game.launch();
        Game.idle(2);
        SdkBrigde.showInterstitial();
        SdkBrigde.showReward();
        Game.idle(0);
        assertEquals(1, Game.messages("interstitialAdStart").size());
        assertEquals(1, Game.messages("rewardAdFailed").size());

        SdkBrigde.showReward();
        SdkBrigde.showInterstitial();
        Game.idle(0);
        assertEquals(1, Game.messages("rewardAdStart").size());
        assertEquals(1, Game.messages("interstitialAdFailed").size());
        Game.idle(2);
        SdkBrigde.showInterstitial();
        Game.idle(0);
        assertEquals(2, Game.messages("interstitialAdStart").size());
    }

    /**
     * No idle runs after the launch, so nothing has loaded. Each show fails at once with its own
     * failure event, and the ranking query returns an empty string.
     */
    @Test
    public void aShowWithNothingReadyFailsToTheScript() {
        Game.launch();
        SdkBrigde.showInterstitial();
        SdkBrigde.showReward();
        SdkBrigde.showNativeAd();
        assertEquals(1, Game.messages("interstitialAdFailed").size());
        assertEquals(1, Game.messages("rewardAdFailed").size());
        assertEquals(1, Game.messages("nativeAdFailed").size());
        assertEquals("", SdkBrigde.getMostValuableInterstitial());
    }

    /**
     * Unit 2 wins the native ranking, while unit 3 is the zero-revenue unit kept apart from it.
     * Once shown, the close button is still hidden after idle(2.5) and visible after a further
     * idle(1). A click sends nativeAdClose and removes the overlay from the view tree.
     */
    @Test
    public void nativeOverlayShowsTheBestUnitAndClosesAfterTheCountdown() throws Exception {
        AppActivity activity = Game.launch().get();
        Game.idle(2);
        assertEquals("YOUR_NATIVE_AD_UNIT_ID_2",
                new JSONObject(SdkBrigde.getMostValuableNativeAd()).getString("native_unit_id"));
        assertEquals("YOUR_NATIVE_AD_UNIT_ID_3",
                new JSONObject(SdkBrigde.getNativeMetaZeroValue()).getString("native_unit_id"));

        SdkBrigde.showNativeAd();
        Game.idle(0);
        assertEquals("YOUR_NATIVE_AD_UNIT_ID_2", unit(Game.messages("nativeAdStart").get(0)));
        assertEquals(1, Game.messages("adPrice").size());
        View close = activity.findViewById(R.id.b2x_inters_close_left);
        assertFalse(close.isShown());
        Game.idle(2.5);
        assertFalse(close.isShown());
        Game.idle(1);
        assertTrue(close.isShown());

        close.performClick();
        assertEquals("YOUR_NATIVE_AD_UNIT_ID_2", unit(Game.messages("nativeAdClose").get(0)));
        assertNull(activity.findViewById(R.id.b2x_inters_close_left));
    }

    /**
     * With unit 2 empty and unit 3 out of the ranking, unit 1 is the only candidate. Right after
     * it closes, a show fails. After idle(1) it has reloaded and shows again.
     */
    @Test
    public void aLoneNativeUnitIsNotShownAgainAfterItClosesButReloads() throws Exception {
        Mediation.FILL.remove("YOUR_NATIVE_AD_UNIT_ID_2");
        AppActivity activity = Game.launch().get();
        Game.idle(2);
        SdkBrigde.showNativeAd();
        Game.idle(3.5);
        activity.findViewById(R.id.b2x_inters_close_left).performClick();
        SdkBrigde.showNativeAd();
        assertEquals(1, Game.messages("nativeAdStart").size());
        assertEquals(1, Game.messages("nativeAdFailed").size());
        Game.idle(1);
        SdkBrigde.showNativeAd();
        assertEquals("YOUR_NATIVE_AD_UNIT_ID", unit(Game.messages("nativeAdStart").get(1)));
    }

    /**
     * Only the zero-revenue unit 3 fills, so the ranked show fails. A show by its id still works,
     * while an id that names no unit fails.
     */
    @Test
    public void aMetaNativeAtZeroRevenueIsLeftOutOfTheRankingButShownById() throws Exception {
        Mediation.FILL.remove("YOUR_NATIVE_AD_UNIT_ID");
        Mediation.FILL.remove("YOUR_NATIVE_AD_UNIT_ID_2");
        Game.launch();
        Game.idle(2);
        SdkBrigde.showNativeAd();
        assertEquals(1, Game.messages("nativeAdFailed").size());
        assertTrue(Game.messages("nativeAdStart").isEmpty());

        SdkBrigde.showNativeAdByAdUnitId("YOUR_NATIVE_AD_UNIT_ID_3");
        assertEquals("YOUR_NATIVE_AD_UNIT_ID_3", unit(Game.messages("nativeAdStart").get(0)));
        SdkBrigde.hideNativeAd();
        SdkBrigde.showNativeAdByAdUnitId("NOT_A_UNIT");
        assertEquals(2, Game.messages("nativeAdFailed").size());
    }

    /**
     * A show asked for before the open ad loads waits for it and runs after idle(1), with adType 5
     * (app_open). Once an ad is shown, no timeout message follows after the deadline.
     */
    @Test
    public void openAdAskedForAtStartShowsWhenItLoadsWithinTheDeadline() throws Exception {
        Game.launch();
        SdkBrigde.showOpenAd();
        assertTrue(Game.messages("openAdDisplayed").isEmpty());
        Game.idle(1);
        assertEquals("YOUR_OPEN_AD_UNIT_ID", unit(Game.messages("openAdDisplayed").get(0)));
        assertEquals(1, Game.messages("openAdHidden").size());
        assertEquals(5, new JSONObject(Game.messages("adPrice").get(0)).getInt("adType"));
        Game.idle(5);
        assertTrue(Game.messages("openAdTimeout").isEmpty());
        assertTrue(SdkBrigde.openAdTimeOut());
    }

    /**
     * With the open unit empty, nothing times out at idle(4.5). The timeout message arrives after
     * a further idle(1). Any show after the deadline sends another timeout at once.
     */
    @Test
    public void openAdTimesOutWhenNothingLoadsBeforeTheDeadline() {
        Mediation.FILL.remove("YOUR_OPEN_AD_UNIT_ID");
        Game.launch();
        SdkBrigde.showOpenAd();
        Game.idle(4.5);
        assertTrue(Game.messages("openAdTimeout").isEmpty());
        assertFalse(SdkBrigde.openAdTimeOut());
        Game.idle(1);
        assertEquals(1, Game.messages("openAdTimeout").size());
        assertFalse(SdkBrigde.openAdAvailable());
        assertEquals("", SdkBrigde.getMostValuableOpenAd());
        SdkBrigde.showOpenAd();
        assertEquals(2, Game.messages("openAdTimeout").size());
    }

    /**
     * An open ad that loaded but was not shown before the deadline is not displayed later; the
     * show sends openAdTimeout instead.
     */
    @Test
    public void openAdLoadedAtStartIsAvailableAndValued() throws Exception {
        Game.launch();
        Game.idle(1);
        assertTrue(SdkBrigde.openAdAvailable());
        assertEquals(0.005, new JSONObject(SdkBrigde.getMostValuableOpenAd()).getDouble("open_value"), 0);
        Game.idle(5);
        SdkBrigde.showOpenAd();
        assertEquals(1, Game.messages("openAdTimeout").size());
        assertTrue(Game.messages("openAdDisplayed").isEmpty());
    }
}
