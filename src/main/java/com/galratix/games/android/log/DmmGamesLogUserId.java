/*
 * Returns a random UUID that is created on the first call and afterwards read back from private
 * shared preferences, so it stays the same for the install until the app data is cleared. The
 * method is synchronized, so two first calls in one process cannot both create an ID.
 */
package com.galratix.games.android.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 使用ログ用のユーザーIDです。インストールごとに一度だけ作り、保持します。
 */
public final class DmmGamesLogUserId {

    private static final String PREFERENCES_NAME = "com.galratix.games.log";
    private static final String KEY_USER_ID = "userIdForLog";

    private DmmGamesLogUserId() {
    }

    /** ログ用ユーザーIDを返します。初回は UUID を作って保存します。 */
    public static synchronized String getUserIdForLog(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userId = preferences.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }
}
