package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cocos.game.googlePay.GooglePayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchSetsEveryPartGoing() {
        // Cleared first, so the "US" check below proves that launch set it.
        SdkBrigde.CountryCode = null;
        AppActivity activity = Game.launch().get();

        assertFalse(Game.sent("Facebook", "sdkInitialize").isEmpty());
        assertEquals(1, Game.sent("AppsFlyer", "start ").size());
        assertEquals(1, Game.sent("ThinkingData", "init ").size());
        assertEquals("US", SdkBrigde.CountryCode);
        for (String unit : new String[]{"YOUR_INTERSTITIAL_AD_UNIT_ID", "YOUR_REWARD_AD_UNIT_ID",
                "YOUR_NATIVE_AD_UNIT_ID", "YOUR_OPEN_AD_UNIT_ID"}) {
            // Expects one request per unit, matched by the unit's quoted id in the event JSON.
            assertEquals(unit, 1, Game.sent("ThinkingData", "track CK_Ad_Request").stream()
                    .filter(json -> json.contains("\"" + unit + "\"")).count());
        }
        assertTrue(GooglePayManager.getInstance().isConnectedToGooglePlay());
        assertSame(activity.getRootLayout().getParent(), activity.findViewById(android.R.id.content));
    }
}
