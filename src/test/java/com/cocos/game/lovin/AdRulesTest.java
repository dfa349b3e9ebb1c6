package com.cocos.game.lovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.Mediation;
import com.cocos.game.AdDelegate;
import com.cocos.game.AppActivity;
import com.cocos.game.Game;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static int requests() {
        return Game.sent("ThinkingData", "track CK_Ad_Request ").size();
    }

    /**
     * An interstitial loads only after both its APS answer and tryLoadAd have come. If tryLoadAd
     * comes first, loading waits for the idle; if the answer is already in, tryLoadAd loads at
     * once. Each ad adds two requests.
     */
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
    public void anEarlyWinnerBeatenLaterKeepsItsReadyAd() throws Exception {
        AppActivity activity = Game.launch().get();
        final String[] ids = {"UNIT_A", "UNIT_B", "UNIT_C"};
        // The units are compared in map order: the first beats the second, then loses to the third.
        String[] met = new HashSet<>(Arrays.asList(ids)).toArray(new String[0]);
        String[] revenues = {"0.02", "0.01", "0.03"};
        for (int i = 0; i < 3; i++) {
            // Revenues 0.02, 0.01 and 0.03 in map order: met[0] beats met[1], then loses to
            // met[2].
            Mediation.FILL.put(met[i], new String[]{"AppLovin", revenues[i]});
        }
        AdDelegate delegate = new AdDelegate() {
            @Override
            public String[] getInterstitialIds() {
                return ids;
            }

            @Override
            public String[] getRewardIds() {
                return ids;
            }
        };
        InterstitialAd interstitial = new InterstitialAd(activity, delegate);
        interstitial.initialize();
        interstitial.tryLoadAd();
        RewardAd reward = new RewardAd(activity, delegate);
        reward.initialize();
        reward.tryLoadAd();
        // Two seconds lets every posted load answer arrive before the shows.
        Game.idle(2);

        interstitial.show();
        Game.idle(0);
        reward.show();
        Game.idle(0);
        // The reward shows met[2], which has the best revenue at 0.03.
        assertEquals(met[2], new JSONObject(Game.messages("rewardAdStart").get(0)).getString("adUnitId"));
        // met[0] stays at two requests while met[2] reaches four, so the shows bring reloads of
        // met[2] alone.
        assertEquals(2, Game.requests(met[0]));
        assertEquals(4, Game.requests(met[2]));
    }

    /**
     * Before initialisation, banner calls send nothing, while each interstitial, reward or native
     * show reports one failure.
     */
    @Test
    public void aShowBeforeInitialisationFailsToTheScript() {
        AppActivity activity = Game.launch().get();
        AppLovin beforeInit = new AppLovin();
        beforeInit.showBanner();
        beforeInit.hideBanner();
        assertTrue(Game.messages("bannerShow").isEmpty());
        new InterstitialAd(activity, new AdDelegate()).show();
        new RewardAd(activity, new AdDelegate()).show();
        new NativeAd(activity, new AdDelegate()).showNativeAd();
        assertEquals(1, Game.messages("interstitialAdFailed").size());
        assertEquals(1, Game.messages("rewardAdFailed").size());
        assertEquals(1, Game.messages("nativeAdFailed").size());
    }
}
