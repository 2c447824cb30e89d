package com.galratix.games.android.marketing;

import android.content.Context;

import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * 広告計測SDKのインタフェースです。
 */
public interface AiADSdk {

    /** 初期化します。 */
    void init(Context context, DmmGamesSdkSetting setting);

    /** 起動イベントを送信します。 */
    void boot(Context context);

    /** ログインイベントを送信します。 */
    void login(String userId);

    /** 会員登録イベントを送信します。 */
    void signup(String userId);

    /** 売り上げイベントを送信します。 */
    void spend(String userId, double revenue);
}
