/*
 * Drives login and logout against the separate store app through intents. A caller starts an
 * activity from getAuthStartIntent, which falls back to the download page when the store is
 * absent. When that activity returns, the caller runs checkError first and, if it yields null,
 * handleActivityResult to pull the IDs out of the result extras. Every action and extra name is
 * prefixed with the store's package name, so these names must match what the store app reads and
 * writes. logout sends a broadcast that only the store package receives, using the context held
 * since construction.
 */
package com.galratix.games.android.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galratix.games.android.sdk.basement.R;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.util.StringUtil;

/**
 * ゲームストアアプリ(別アプリ)とインテントでログイン・ログアウトを行います。
 * ログインは RESULT_OK と各ID、失敗は RESULT_CANCELED と {@link #EXTRA_ERROR_MESSAGE}、取り消しはエラーなしの RESULT_CANCELED で返ります。
 */
public class DmmGamesAndroidAuthIntentHelper {

    private static final String STORE = DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME;

    /** ログイン画面 / ログアウト依頼(ブロードキャスト)のアクション */
    public static final String ACTION_LOGIN = STORE + ".action.LOGIN", ACTION_LOGOUT = STORE + ".action.LOGOUT";

    /** 要求の extras */
    public static final String EXTRA_APP_ID = STORE + ".extra.APP_ID", EXTRA_CONSUMER_KEY = STORE + ".extra.CONSUMER_KEY",
            EXTRA_IS_GENERAL = STORE + ".extra.IS_GENERAL";

    /** 結果の extras (String) */
    public static final String EXTRA_UNIQUE_ID = STORE + ".extra.UNIQUE_ID", EXTRA_SECURE_ID = STORE + ".extra.SECURE_ID",
            EXTRA_OPEN_ID = STORE + ".extra.OPEN_ID", EXTRA_ACCESS_TOKEN = STORE + ".extra.ACCESS_TOKEN",
            EXTRA_AUTH_TYPE = STORE + ".extra.AUTH_TYPE", EXTRA_ERROR_MESSAGE = STORE + ".extra.ERROR_MESSAGE";

    /** ストアアプリのダウンロードページ */
    public static final String DOWNLOAD_PAGE_URL = "https://download.store.games.example/android";

    /**
     * Kept from construction and used only by logout; the other methods take their context as an
     * argument.
     */
    private final Context context;
    private final DmmGamesSdkSetting setting;

    public DmmGamesAndroidAuthIntentHelper(Context context, DmmGamesSdkSetting setting) {
        this.context = context;
        this.setting = setting;
    }

    /** ストアアプリのログイン画面(未インストール時はダウンロードページ)のインテントを返します。 */
    public Intent getAuthStartIntent(Context context, Bundle extras, boolean isGeneral) {
        // When the store is missing, the returned intent opens the download page in a viewer
        // instead and carries none of the extras below.
        if (!DmmGamesAndroidStoreUtil.isGamesStoreInstalled(context)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE_URL));
        }
        final Intent intent = new Intent(ACTION_LOGIN).setPackage(STORE);
        // Caller extras go in first, so the app ID, consumer key and general flag written next
        // overwrite any keys with the same names.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_APP_ID, setting.getAppId());
        intent.putExtra(EXTRA_CONSUMER_KEY, setting.getConsumerKey());
        intent.putExtra(EXTRA_IS_GENERAL, isGeneral);
        return intent;
    }

    /** RESULT_OK 以外の結果をエラーにします(取り消しは null)。 */
    public DmmGamesAndroidAuthError checkError(Activity activity, int resultCode, Intent data) {
        // An error message from the store is reported as final, with retry off, before the install
        // check is made.
        if (data != null && data.hasExtra(EXTRA_ERROR_MESSAGE)) {
            return new DmmGamesAndroidAuthError(false, data.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
        if (!DmmGamesAndroidStoreUtil.isGamesStoreInstalled(activity)) {
            // The download page was opened: retry once installed.
            return new DmmGamesAndroidAuthError(true, activity.getString(R.string.auth_error_store_not_installed));
        }
        // Null means the store is installed and sent no error message, which the class contract
        // reads as a user cancel.
        return null;
    }

    /** ログイン結果から認証情報を取り出します。IDが揃わなければ例外です。 */
    public DmmGamesAndroidAuthData handleActivityResult(Activity activity, int resultCode, Intent data)
            throws DmmGamesAndroidAuthFailedException {
        if (data == null) {
            throw new DmmGamesAndroidAuthFailedException("No result data.");
        }
        // The auth type is read as well but, unlike the four values checked next, it may be
        // missing.
        final DmmGamesAndroidAuthData authData = new DmmGamesAndroidAuthData(
                data.getStringExtra(EXTRA_UNIQUE_ID), data.getStringExtra(EXTRA_SECURE_ID),
                data.getStringExtra(EXTRA_OPEN_ID), data.getStringExtra(EXTRA_ACCESS_TOKEN),
                data.getStringExtra(EXTRA_AUTH_TYPE));
        // A result holding, for example, every ID but no access token fails here, so a caller
        // never receives partial credentials.
        if (StringUtil.isEmpty(authData.getUniqueId()) || StringUtil.isEmpty(authData.getSecureId())
                || StringUtil.isEmpty(authData.getOpenId()) || StringUtil.isEmpty(authData.getAccessToken())) {
            throw new DmmGamesAndroidAuthFailedException("Missing ids in the login result.");
        }
        return authData;
    }

    /** ストアアプリにこのゲームのログアウトを依頼します。 */
    public void logout() {
        // setPackage limits the broadcast to the store app, and the app ID tells it which game to
        // log out.
        final Intent intent = new Intent(ACTION_LOGOUT).setPackage(STORE);
        intent.putExtra(EXTRA_APP_ID, setting.getAppId());
        context.sendBroadcast(intent);
    }
}
