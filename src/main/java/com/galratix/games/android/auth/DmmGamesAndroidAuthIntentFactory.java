package com.galratix.games.android.auth;

import android.content.Context;

import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * {@link DmmGamesAndroidAuthIntentHelper} を生成するファクトリです。
 */
public final class DmmGamesAndroidAuthIntentFactory {

    private DmmGamesAndroidAuthIntentFactory() {
    }

    /**
     * インテントヘルパーを生成します。
     *
     * @param context 任意のコンテキスト(アプリケーションコンテキストを保持します)
     * @param setting 設定
     * @return インテントヘルパー
     */
    public static DmmGamesAndroidAuthIntentHelper getIntentHelper(Context context, DmmGamesSdkSetting setting) {
        return new DmmGamesAndroidAuthIntentHelper(context.getApplicationContext(), setting);
    }
}
