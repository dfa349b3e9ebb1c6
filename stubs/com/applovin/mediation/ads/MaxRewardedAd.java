/*
 * Stand-in for the AppLovin MAX SDK's rewarded ad (see com.applovin.impl.FullscreenAd): a watched
 * ad rewards the user before it closes.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd {
    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        return new MaxRewardedAd(adUnitId);
    }

    public void showAd(Activity activity) {
        show();
    }

    @Override
    protected void onWatched(MaxAd ad) {
        ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
        });
    }
}
