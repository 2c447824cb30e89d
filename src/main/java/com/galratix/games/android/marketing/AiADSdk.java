package com.galratix.games.android.marketing;

import android.content.Context;

import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * 広告計測SDKのインタフェースです。
 */
public interface AiADSdk {

    /**
     * 初期化します。
     *
     * @param context アプリケーションのコンテキスト
     * @param setting 設定情報
     */
    void init(Context context, DmmGamesSdkSetting setting);

    /**
     * 起動イベントを送信します。
     *
     * @param context コンテキスト
     */
    void boot(Context context);

    /**
     * ログインイベントを送信します。
     *
     * @param userId プレイヤーID
     */
    void login(String userId);

    /**
     * 会員登録イベントを送信します。
     *
     * @param userId プレイヤーID
     */
    void signup(String userId);

    /**
     * 売り上げイベントを送信します。
     *
     * @param userId プレイヤーID
     * @param revenue 売り上げ額
     */
    void spend(String userId, double revenue);
}
