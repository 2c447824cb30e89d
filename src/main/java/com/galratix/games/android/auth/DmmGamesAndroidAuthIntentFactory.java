/*
 * Static factory for the intent helper. It passes the application context rather than the given
 * one, so the helper can keep it for logout broadcasts without holding on to an activity.
 */
package com.galratix.games.android.auth;

import android.content.Context;

import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * {@link DmmGamesAndroidAuthIntentHelper} を生成するファクトリです。
 */
public final class DmmGamesAndroidAuthIntentFactory {

    private DmmGamesAndroidAuthIntentFactory() {
    }

    /** インテントヘルパーを生成します(アプリケーションコンテキストを保持)。 */
    public static DmmGamesAndroidAuthIntentHelper getIntentHelper(Context context, DmmGamesSdkSetting setting) {
        return new DmmGamesAndroidAuthIntentHelper(context.getApplicationContext(), setting);
    }
}
