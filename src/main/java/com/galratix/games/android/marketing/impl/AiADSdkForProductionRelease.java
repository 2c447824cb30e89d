/*
 * Sends ad-measurement events through AdService.trackEvent, making one call for each event ID that
 * the SDK setting lists for that kind of event. init must run first to copy the ID lists from the
 * setting; until then every list is null and each event is dropped. boot tracks the first-boot IDs
 * once per install, remembered by a flag in private shared preferences, and tracks the boot IDs on
 * every call.
 */
package com.galratix.games.android.marketing.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.games.android.marketing.AiADSdk;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import java.util.List;

import stubs.adservice.AdService;

/**
 * 設定のイベントIDを広告計測サービスへ送信する広告計測SDKです。
 */
public class AiADSdkForProductionRelease implements AiADSdk {

    private static final String PREFERENCES_NAME = "dmm_games_ai_ad_sdk";
    private static final String KEY_FIRST_BOOT_SENT = "first_boot_sent";

    private List<Long> firstBootEventIds;
    private List<Long> bootEventIds;
    private List<Long> loginEventIds;
    private List<Long> signupEventIds;
    private List<Long> spendEventIds;

    @Override
    public void init(Context context, DmmGamesSdkSetting setting) {
        firstBootEventIds = setting.getFirstBootEventIds();
        bootEventIds = setting.getBootEventIds();
        loginEventIds = setting.getLoginEventIds();
        signupEventIds = setting.getSignupEventIds();
        spendEventIds = setting.getSpendEventIds();
    }

    @Override
    public void boot(Context context) {
        // First boot events once per install, boot events on every boot.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (!preferences.getBoolean(KEY_FIRST_BOOT_SENT, false)) {
            track(firstBootEventIds, null, null);
            // The flag is written only after the first-boot calls return; if tracking throws, the
            // flag stays false and the next boot tries again.
            preferences.edit().putBoolean(KEY_FIRST_BOOT_SENT, true).apply();
        }
        track(bootEventIds, null, null);
    }

    @Override
    public void login(String userId) {
        track(loginEventIds, userId, null);
    }

    @Override
    public void signup(String userId) {
        track(signupEventIds, userId, null);
    }

    @Override
    public void spend(String userId, double revenue) {
        // Revenue is boxed to Double here; login, signup and boot pass null in its place.
        track(spendEventIds, userId, revenue);
    }

    private static void track(List<Long> eventIds, String userId, Double revenue) {
        if (eventIds == null) {
            return;
        }
        for (Long eventId : eventIds) {
            // Null entries in a list are skipped rather than passed to trackEvent.
            if (eventId != null) {
                AdService.trackEvent(eventId, userId, revenue);
            }
        }
    }
}
