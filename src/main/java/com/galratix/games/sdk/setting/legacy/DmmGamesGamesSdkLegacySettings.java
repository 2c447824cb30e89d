/*
 * Builds settings from the app's own manifest meta-data instead of from code. The constructor
 * reads the application's meta-data bundle, copies the required keys through required(), and fills
 * the optional ones with fixed defaults. The app id comes from the gamesId argument, not from
 * meta-data. Event-id lists and the boolean flags are never set here, so they keep the parent's
 * defaults.
 */
package com.galratix.games.sdk.setting.legacy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;

/**
 * 旧方式の設定情報です。値はマニフェストの meta-data（KEY_*）から読み、アプリIDには games_id を使います。
 */
public class DmmGamesGamesSdkLegacySettings extends DmmGamesSdkSetting {

    public static final String KEY_CONSUMER_KEY = "com.galratix.games.sdk.CONSUMER_KEY";
    public static final String KEY_CONSUMER_SECRET = "com.galratix.games.sdk.CONSUMER_SECRET";
    public static final String KEY_MAIN_ACTIVITY = "com.galratix.games.sdk.MAIN_ACTIVITY";
    public static final String KEY_DEVELOPMENT_MODE = "com.galratix.games.sdk.DEVELOPMENT_MODE";
    public static final String KEY_ENVIRONMENT = "com.galratix.games.sdk.ENVIRONMENT";
    public static final String KEY_GAME_NAME = "com.galratix.games.sdk.GAME_NAME";
    public static final String KEY_OAUTH_SIGNATURE_PUBLIC_KEY = "com.galratix.games.sdk.OAUTH_SIGNATURE_PUBLIC_KEY";
    public static final String KEY_WEBVIEW_TIMEOUT_MILLIS = "com.galratix.games.sdk.WEBVIEW_TIMEOUT_MILLIS";

    /** マニフェストの meta-data から設定を作ります。 */
    public DmmGamesGamesSdkLegacySettings(Context context, int gamesId, String sdkVersion)
            throws PackageManager.NameNotFoundException {
        final Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // An app with no meta-data yields a null bundle. Substituting the empty bundle makes each
        // required key fail with its own message instead of a NullPointerException.
        final Bundle data = metaData != null ? metaData : Bundle.EMPTY;

        setAppId(Integer.toString(gamesId));
        setSdkVersion(sdkVersion);
        setConsumerKey(required(data, KEY_CONSUMER_KEY));
        setConsumerSecret(required(data, KEY_CONSUMER_SECRET));
        setMainActivityName(required(data, KEY_MAIN_ACTIVITY));
        // valueOf needs an exact constant name such as SANDBOX, and any other text throws
        // IllegalArgumentException. An absent key falls back to RELEASE here, and to PRODUCTION on
        // the next line.
        setDevelopmentMode(DevelopmentMode.valueOf(data.getString(KEY_DEVELOPMENT_MODE, DevelopmentMode.RELEASE.name())));
        setEnvironment(Environment.valueOf(data.getString(KEY_ENVIRONMENT, Environment.PRODUCTION.name())));
        setGameName(data.getString(KEY_GAME_NAME));
        setOauthSignaturePublicKey(data.getString(KEY_OAUTH_SIGNATURE_PUBLIC_KEY));
        // An absent key gives 30000 ms, and the int is widened to the long field.
        setWebViewTimeoutMillis(data.getInt(KEY_WEBVIEW_TIMEOUT_MILLIS, 30000));
    }

    private static String required(Bundle data, String key) {
        final String value = data.getString(key);
        if (value == null) {
            throw new IllegalArgumentException("meta-data " + key + " is missing");
        }
        return value;
    }
}
