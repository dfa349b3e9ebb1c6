/*
 * Robolectric tests for the analytics wrappers. Each test launches the game and then checks what
 * AppsFlyerActivity, FBAnalytices, ThinkingAnalytics and FireBaseAnalytices hand to their
 * libraries, read back through Game.sent by library name and call prefix. They cover how JSON
 * parameters are flattened, what happens on malformed JSON, the install source that the AppsFlyer
 * conversion data writes to ThinkingData, and the Firebase ad-revenue bundle.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.appsflyer.Attribution;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The launch alone writes the Organic source. Conversion data with media_source writes that
     * value as a second userSet. Top-level JSON keys become event values, and the nested object is
     * passed as its JSON text. Malformed JSON sends nothing.
     */
    @Test
    public void appsFlyerLaunchGivesOrganicSourceAndEventsCarryEachTopLevelKey() {
        AppActivity activity = Game.launch().get();
        assertEquals(Collections.singletonList("{\"CK_Source\":\"Organic\"}"), Game.sent("ThinkingData", "userSet "));
        Attribution.convert(new HashMap<>(Collections.singletonMap("media_source", "tiktok_int")));
        assertEquals("{\"CK_Source\":\"tiktok_int\"}", Game.sent("ThinkingData", "userSet ").get(1));

        AppsFlyerActivity.logEvent("level_up", "{\"level\":3,\"boss\":{\"hp\":9}}");
        String sent = Game.sent("AppsFlyer", "logEvent level_up ").get(0);
        assertTrue(sent, sent.contains("level=3") && sent.contains("boss={\"hp\":9}"));
        AppsFlyerActivity.logEvent("broken", "{level");
        assertTrue(Game.sent("AppsFlyer", "logEvent broken").isEmpty());

        HashMap<String, Object> values = new HashMap<>();
        values.put("stage", 7);
        AppsFlyerActivity.getInstance().SendEvent("stage_clear", values);
        assertEquals("{stage=7}", Game.sent("AppsFlyer", "logEvent stage_clear ").get(0));

        // getUUID is expected to begin with the device's ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertTrue(AppsFlyerActivity.getUUID().startsWith("a1b2"));
    }

    /**
     * An empty key is dropped from the event. Malformed JSON here throws a RuntimeException rather
     * than being only printed, and nothing is logged. A purchase is logged in USD.
     */
    @Test
    public void facebookReportsEventsAndPurchasesInUsd() {
        Game.launch();
        FBAnalytices.FBReportEvent("tutorial_done");
        assertEquals(1, Game.sent("Facebook", "logEvent tutorial_done").size());

        FBAnalytices.FBReportEvent("level_up", "{\"level\":3,\"\":\"dropped\",\"hero\":\"knight\"}");
        String sent = Game.sent("Facebook", "logEvent level_up ").get(0);
        assertTrue(sent, sent.contains("level=3") && sent.contains("hero=knight") && !sent.contains("dropped"));
        try {
            FBAnalytices.FBReportEvent("broken", "{level");
            throw new AssertionError("malformed JSON must throw");
        } catch (RuntimeException expected) {
            assertTrue(Game.sent("Facebook", "logEvent broken").isEmpty());
        }

        FBAnalytices.FBReportPurchase("4.99");
        assertEquals("4.99 USD", Game.sent("Facebook", "logPurchase ").get(0));
    }

    @Test
    public void thinkingDataTracksEventsAndUserProperties() {
        Game.launch();
        ThinkingAnalytics.reportEvent("ck_start", "{\"a\":1}");
        assertEquals("{\"a\":1}", Game.sent("ThinkingData", "track ck_start ").get(0));
        ThinkingAnalytics.setUserProperty("{\"vip\":true}");
        assertTrue(Game.sent("ThinkingData", "userSet ").contains("{\"vip\":true}"));
        // reportEvent prints the JSONException and tracks nothing, so no tracked line may begin
        // with broken.
        ThinkingAnalytics.reportEvent("broken", "{a");
        assertFalse(Game.sent("ThinkingData", "track ").stream().anyMatch(line -> line.startsWith("broken")));
    }

    /**
     * The bundle is expected to carry the revenue, the fixed USD currency and the unit id under
     * Firebase's value, currency and ad_unit_name keys.
     */
    @Test
    public void firebaseGetsTheAdRevenueOfAUnit() {
        Game.launch();
        FireBaseAnalytices.shared().reportAdrevenue("ad_impression", 0.25, "YOUR_REWARD_AD_UNIT_ID");
        String sent = Game.sent("Firebase", "logEvent ad_impression ").get(0);
        assertTrue(sent, sent.contains("value=0.25") && sent.contains("currency=USD")
                && sent.contains("ad_unit_name=YOUR_REWARD_AD_UNIT_ID"));
    }
}
