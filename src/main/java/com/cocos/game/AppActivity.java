/*
 * The game's start. On top of the engine's activity it sets every service going (Facebook,
 * AppsFlyer, ThinkingData, Firebase, the AppLovin MAX ads with the game's AdDelegate, Google Play
 * Billing), reconnects billing on resume, and gives the banner its root layout.
 */
package com.cocos.game;

import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.cocos.game.googlePay.GooglePayManager;
import com.cocos.game.lovin.AppLovin;
import com.cocos.lib.CocosActivity;

public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FBAnalytices.shared().init(this);
        AppsFlyerActivity.getInstance().Init(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        AppsFlyerActivity.getInstance().start();
        ThinkingAnalytics.getInstance().init(this);
        FireBaseAnalytices.shared().init(this);
        AppLovin.i().init(this, new AdDelegate());
        GooglePayManager.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GooglePayManager.getInstance().onResume();
    }

    public FrameLayout getRootLayout() {
        return mFrameLayout;
    }
}
