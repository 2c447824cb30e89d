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
 * ゲームストアアプリ(別アプリ)とインテントでやり取りしてログイン・ログアウトを行うヘルパーです。
 * <ul>
 * <li>ログイン: {@link #ACTION_LOGIN} をストアアプリ宛てに {@code startActivityForResult} で開きます。
 * 呼び出し元の extras に加えて {@link #EXTRA_APP_ID}、{@link #EXTRA_CONSUMER_KEY}、{@link #EXTRA_IS_GENERAL}
 * を渡します。ストアアプリ未インストール時は {@link #DOWNLOAD_PAGE_URL} を ACTION_VIEW で開きます。</li>
 * <li>ログイン結果: ストアアプリは RESULT_OK と {@link #EXTRA_UNIQUE_ID}、{@link #EXTRA_SECURE_ID}、
 * {@link #EXTRA_OPEN_ID}、{@link #EXTRA_ACCESS_TOKEN}、{@link #EXTRA_AUTH_TYPE} を返します。
 * 失敗時は RESULT_CANCELED と {@link #EXTRA_ERROR_MESSAGE} を返し、ユーザーの取り消しはエラーなしの RESULT_CANCELED です。</li>
 * <li>ログアウト: {@link #ACTION_LOGOUT} をストアアプリ宛てのブロードキャストで {@link #EXTRA_APP_ID} とともに送ります。</li>
 * </ul>
 */
public class DmmGamesAndroidAuthIntentHelper {

    private static final String STORE = DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME;

    /** ログイン画面を開くアクション / ログアウト依頼のブロードキャストのアクション */
    public static final String ACTION_LOGIN = STORE + ".action.LOGIN", ACTION_LOGOUT = STORE + ".action.LOGOUT";

    /** 要求の extras: アプリID、コンシューマキー (String)、一般向けサイトか (boolean) */
    public static final String EXTRA_APP_ID = STORE + ".extra.APP_ID", EXTRA_CONSUMER_KEY = STORE + ".extra.CONSUMER_KEY",
            EXTRA_IS_GENERAL = STORE + ".extra.IS_GENERAL";

    /** 結果の extras (すべて String): 各ID、アクセストークン、認証種別、失敗時のエラーメッセージ */
    public static final String EXTRA_UNIQUE_ID = STORE + ".extra.UNIQUE_ID", EXTRA_SECURE_ID = STORE + ".extra.SECURE_ID",
            EXTRA_OPEN_ID = STORE + ".extra.OPEN_ID", EXTRA_ACCESS_TOKEN = STORE + ".extra.ACCESS_TOKEN",
            EXTRA_AUTH_TYPE = STORE + ".extra.AUTH_TYPE", EXTRA_ERROR_MESSAGE = STORE + ".extra.ERROR_MESSAGE";

    /** ストアアプリのダウンロードページ */
    public static final String DOWNLOAD_PAGE_URL = "https://download.store.games.example/android";

    private final Context context;
    private final DmmGamesSdkSetting setting;

    /**
     * @param context アプリケーションコンテキスト
     * @param setting 設定
     */
    public DmmGamesAndroidAuthIntentHelper(Context context, DmmGamesSdkSetting setting) {
        this.context = context;
        this.setting = setting;
    }

    /**
     * ログインを開始するインテントを返します。
     *
     * @param context 呼び出し元のコンテキスト
     * @param extras 呼び出し元の extras (null 可)
     * @param isGeneral 一般向けサイトの場合 true
     * @return ストアアプリのログイン画面、未インストール時はダウンロードページのインテント
     */
    public Intent getAuthStartIntent(Context context, Bundle extras, boolean isGeneral) {
        if (!DmmGamesAndroidStoreUtil.isGamesStoreInstalled(context)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE_URL));
        }
        final Intent intent = new Intent(ACTION_LOGIN).setPackage(STORE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_APP_ID, setting.getAppId());
        intent.putExtra(EXTRA_CONSUMER_KEY, setting.getConsumerKey());
        intent.putExtra(EXTRA_IS_GENERAL, isGeneral);
        return intent;
    }

    /**
     * RESULT_OK 以外のログイン結果をエラーに変換します。
     *
     * @param activity 結果を受け取ったアクティビティ
     * @param resultCode 結果コード
     * @param data 結果のインテント
     * @return エラー。ユーザーが取り消した場合は null
     */
    public DmmGamesAndroidAuthError checkError(Activity activity, int resultCode, Intent data) {
        if (data != null && data.hasExtra(EXTRA_ERROR_MESSAGE)) {
            return new DmmGamesAndroidAuthError(false, data.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
        if (!DmmGamesAndroidStoreUtil.isGamesStoreInstalled(activity)) {
            // The download page was opened instead of the login screen: retry once installed.
            return new DmmGamesAndroidAuthError(true, activity.getString(R.string.auth_error_store_not_installed));
        }
        return null;
    }

    /**
     * ログイン成功時の結果から認証情報を取り出します。
     *
     * @param activity 結果を受け取ったアクティビティ
     * @param resultCode 結果コード
     * @param data 結果のインテント
     * @return 認証情報
     * @throws DmmGamesAndroidAuthFailedException IDが揃っていない場合
     */
    public DmmGamesAndroidAuthData handleActivityResult(Activity activity, int resultCode, Intent data)
            throws DmmGamesAndroidAuthFailedException {
        if (data == null) {
            throw new DmmGamesAndroidAuthFailedException("No result data.");
        }
        final DmmGamesAndroidAuthData authData = new DmmGamesAndroidAuthData(
                data.getStringExtra(EXTRA_UNIQUE_ID), data.getStringExtra(EXTRA_SECURE_ID),
                data.getStringExtra(EXTRA_OPEN_ID), data.getStringExtra(EXTRA_ACCESS_TOKEN),
                data.getStringExtra(EXTRA_AUTH_TYPE));
        if (StringUtil.isEmpty(authData.getUniqueId()) || StringUtil.isEmpty(authData.getSecureId())
                || StringUtil.isEmpty(authData.getOpenId()) || StringUtil.isEmpty(authData.getAccessToken())) {
            throw new DmmGamesAndroidAuthFailedException("Missing ids in the login result.");
        }
        return authData;
    }

    /**
     * ストアアプリにこのゲームのログアウトを依頼します。
     */
    public void logout() {
        final Intent intent = new Intent(ACTION_LOGOUT).setPackage(STORE);
        intent.putExtra(EXTRA_APP_ID, setting.getAppId());
        context.sendBroadcast(intent);
    }
}
