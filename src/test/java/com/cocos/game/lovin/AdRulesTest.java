package com.cocos.game.lovin;

import static org.junit.Assert.assertEquals;

import com.cocos.game.AdDelegate;
import com.cocos.game.AppActivity;
import com.cocos.game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static int requests() {
        return Game.sent("ThinkingData", "track CK_Ad_Request ").size();
    }

    @Test
    public void interstitialsLoadOnlyOnceTheApsAnswerAndTryLoadAdHaveBothCome() {
        AppActivity activity = Game.launch().get();
        int before = requests();

        InterstitialAd tryFirst = new InterstitialAd(activity, new AdDelegate());
        tryFirst.initialize();
        tryFirst.tryLoadAd();
        assertEquals(before, requests());
        Game.idle(0);
        assertEquals(before + 2, requests());

        InterstitialAd apsFirst = new InterstitialAd(activity, new AdDelegate());
        apsFirst.initialize();
        Game.idle(0);
        assertEquals(before + 2, requests());
        apsFirst.tryLoadAd();
        assertEquals(before + 4, requests());
    }

    @Test
    public void aShowBeforeInitialisationFailsToTheScript() {
        AppActivity activity = Game.launch().get();
        new InterstitialAd(activity, new AdDelegate()).show();
        new RewardAd(activity, new AdDelegate()).show();
        new NativeAd(activity, new AdDelegate()).showNativeAd();
        assertEquals(1, Game.messages("interstitialAdFailed").size());
        assertEquals(1, Game.messages("rewardAdFailed").size());
        assertEquals(1, Game.messages("nativeAdFailed").size());
    }
}
