/*
 * Does nothing for every event, so callers can use it wherever measurement is off without null
 * checks; init ignores the setting, so no event ID list is ever read.
 */
package com.galratix.games.android.marketing.impl;

import android.content.Context;

import com.galratix.games.android.marketing.AiADSdk;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * 何も送信しない広告計測SDKです（ApkCloud、サンドボックス、イベントID未設定の場合）。
 */
public class EmptyAiADSdk implements AiADSdk {

    @Override
    public void init(Context context, DmmGamesSdkSetting setting) {
    }

    @Override
    public void boot(Context context) {
    }

    @Override
    public void login(String userId) {
    }

    @Override
    public void signup(String userId) {
    }

    @Override
    public void spend(String userId, double revenue) {
    }
}
