/*
 * Creates the games SDK instance in Application.onCreate, which Android runs before any activity
 * of the process, so screens such as ExampleGameMainActivity can read it through getInstance.
 */
package com.galratix.games.example;

import android.app.Application;

import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;

/**
 * サンプルゲームのApplicationです。起動時にSDKを作ります。
 */
public class ExampleGameApplication extends Application {

    public static final String APP_ID = "100001";

    @Override
    public void onCreate() {
        super.onCreate();
        final DmmGamesSdkSetting setting = new DmmGamesSdkSetting();
        setting.setDevelopmentMode(DevelopmentMode.RELEASE);
        setting.setEnvironment(Environment.PRODUCTION);
        setting.setAppId(APP_ID);
        setting.setConsumerKey("example-consumer-key");
        setting.setConsumerSecret("example-consumer-secret");
        setting.setGameName("Example Game");
        // Passed by class name; GamesSdkExample later prints which activity the splash starts
        // after login.
        setting.setMainActivityName(ExampleGameMainActivity.class.getName());
        // 30000 ms, that is 30 seconds.
        setting.setWebViewTimeoutMillis(30000L);
        setting.setSdkVersion("1.5.0");
        DmmGamesStoreSdk.createInstance(this, setting, UsageLogSender.Type.NATIVE.name());
    }
}
