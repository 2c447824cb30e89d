/*
 * Keeps one process-wide store SDK object and connects it to an ad-tracking SDK. The synchronized
 * createInstance methods build it at most once, and getInstance reads it without locking. At
 * construction, createAiADSdk picks a no-op ad SDK or the production one and initializes it. The
 * constructor then registers a callback so that a user id reported by the web view activity
 * becomes a signup event. Spend and login events later go through the same ad SDK, but only once a
 * user id is known. openPaymentView and getSdkVersion read the inherited session fields and
 * settings.
 */
package com.galratix.games.android.sdk.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratix.games.android.marketing.AiADSdk;
import com.galratix.games.android.marketing.impl.AiADSdkForProductionRelease;
import com.galratix.games.android.marketing.impl.EmptyAiADSdk;
import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.android.sdk.basement.DmmGamesSdkBasement;
import com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeException;
import com.galratix.games.android.sdk.store.internal.R;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.android.webview.DmmGamesSetUserIdCallback;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.opensocial.DmmGamesPaymentApi;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.legacy.DmmGamesGamesSdkLegacySettings;

import java.util.List;

/**
 * DMMゲームストアSDKクラス。
 */
public class DmmGamesStoreSdk extends DmmGamesSdkBasement {

    /**
     * Volatile so that the unsynchronized getInstance sees the object that createInstance assigns
     * while holding the class lock.
     */
    private static volatile DmmGamesStoreSdk instance;

    private final AiADSdk aiADSdk;

    private DmmGamesAndroidMenu menu;

    /**
     * Each call to the web view's user-id hook sends a signup event with that id through this
     * instance's ad SDK.
     */
    private DmmGamesSetUserIdCallback setUserIdCallback = new DmmGamesSetUserIdCallback() {
        @Override
        public void onSetUserId(String userId) {
            if (aiADSdk == null) {
                return;
            }

            aiADSdk.signup(userId);
        }
    };

    private DmmGamesStoreSdk( Context context, DmmGamesSdkSetting setting, String sdkType ) {
        super( context, setting, sdkType );

        // playDevice is an inherited field that is read only after the super constructor has run.
        boolean isPlayingApkCloud = DmmGamesAndroidStoreUtil.isPlayingApkCloud(playDevice);
        aiADSdk = createAiADSdk( setting, isPlayingApkCloud );
        // Passes the application context rather than the given one, which may be an Activity.
        aiADSdk.init(context.getApplicationContext(), setting);

        // The callback is stored statically on the web view activity class, so it must be set
        // after aiADSdk is assigned, or an early signup would see no ad SDK.
        DmmGamesWebViewActivity.setSetUserIdCallback(setUserIdCallback);
    }

    /**
     * Legacy entry point: it wraps the games id in legacy settings with the fixed version "1.5.0"
     * and uses the NATIVE sdk type name. It declares Throwable because both callers wrap any
     * failure.
     */
    private DmmGamesStoreSdk( final Context context, final int gamesId ) throws Throwable {
        this( context, new DmmGamesGamesSdkLegacySettings( context, gamesId, "1.5.0" ), UsageLogSender.Type.NATIVE.name() );
    }

    private static AiADSdk createAiADSdk(DmmGamesSdkSetting setting, boolean isPlayingApkCloud) {
        // The APK cloud check wins first. A cloud device gets EmptyAiADSdk even when the settings
        // would enable the production SDK.
        if (isPlayingApkCloud || !isEnableAiADSdk(setting)) {
            return new EmptyAiADSdk();
        } else {
            return new AiADSdkForProductionRelease();
        }
    }

    private static boolean isEnableAiADSdk(DmmGamesSdkSetting setting) {
        // Sandbox mode disables ad tracking whatever event ids are configured.
        if (setting.getDevelopmentMode() == DevelopmentMode.SANDBOX) {
            return false;
        }

        // All four lists must be non-empty, and the login event ids are not checked. For example,
        // if the spend list is empty, this returns false and the no-op ad SDK is used.
        if (isNotEmptyEventIds(setting.getFirstBootEventIds())
                && isNotEmptyEventIds(setting.getBootEventIds())
                && isNotEmptyEventIds(setting.getSignupEventIds())
                && isNotEmptyEventIds(setting.getSpendEventIds())) {
            return true;
        }
        return false;
    }

    private static boolean isNotEmptyEventIds(List<Long> eventIds) {
        // A null list and an empty list are treated the same.
        return (eventIds != null && eventIds.size() > 0);
    }

    /**
     * モジュールバージョンを返します。
     * @return モジュールバージョン。
     */
    @Override
    protected String getModuleVersion() {
        return "1.5.0";
    }

    /**
     * インスタンスを作成します。
     * インスタンスは一度のみ生成され、後で何度も呼ばれても無視されます。
     * @param context DMMゲームストア版アプケーションのContext
     * @param gamesId ゲームのgames_id
     * @throws DmmGamesStoreSdkInitializeException 問題があった場合
     */
    public static synchronized void createInstance( final Context context, final int gamesId ) {
        // A later call is ignored even if it passes a different games id, so the first successful
        // arguments are kept.
        if( instance != null ) {
            return;
        }

        try {
            instance = new DmmGamesStoreSdk( context, gamesId );
        } catch( final Throwable t ) {
            // Any failure, including an Error, is rethrown as an unchecked initialize exception.
            // Because instance stays null, a later call tries again.
            throw new DmmGamesStoreSdkInitializeException(t);
        }
    }

    /**
     * インスタンスを作成します。
     * インスタンスは一度のみ生成され、後で何度も呼ばれても無視されます。
     * @param context DMMゲームストア版アプケーションのContext
     * @param setting 設定値クラス
     * @param sdkType SDKの種類
     * @throws DmmGamesStoreSdkInitializeException 問題があった場合
     */
    public static synchronized void createInstance( final Context context, final DmmGamesSdkSetting setting, String sdkType  ) {
        if( instance != null ) {
            return;
        }

        try {
            instance = new DmmGamesStoreSdk( context, setting, sdkType );
        } catch( final Throwable t ) {
            throw new DmmGamesStoreSdkInitializeException(t);
        }
    }

    /**
     * インスタンスを取得します。
     * @return インスタンス
     */
    public static DmmGamesStoreSdk getInstance() {
        // Returns null before any successful createInstance.
        return instance;
    }

    /**
     * 支払い用Activityを開きます。
     * @param activity 呼び出し元のActivity
     * @param requestCode Activityを呼び出したときの一意なリクエストコード
     * @param response 支払いを行う商品の名前や値段が含まれているレスポンス
     */
    public void openPaymentView( final Activity activity, final int requestCode, final DmmGamesPaymentApi.Response.Model response ) {
        final Intent intent = new Intent( activity, DmmGamesWebViewActivity.class );
        // These extras carry the transaction URL, mode, session ids, title, timeout and version to
        // the web view. The caller gets the outcome in onActivityResult under requestCode.
        intent.putExtra( "bundlePageUrl", response.getTransactionUrl() );
        intent.putExtra( "bundleDevelopmentMode", settings.getDevelopmentMode().name() );
        intent.putExtra( "bundleUniqueId", uniqueId );
        intent.putExtra( "bundleSecureId", secureId );
        intent.putExtra( "bundlePageTitle", activity.getString( R.string.webview_title_payment ) );
        intent.putExtra( "bundleTimeoutMillis", settings.getWebViewTimeoutMillis() );
        intent.putExtra( "bundleSdkVersion", getSdkVersion() );
        activity.startActivityForResult( intent, requestCode );
    }

    /**
     * DMMゲームのメニューインタフェースを取得します。
     * @return メニューインタフェース
     */
    public DmmGamesAndroidMenu getMenu() {
        return menu;
    }

    /**
     * Package-private. The main activity calls it after authentication succeeds.
     */
    void setMenu( final DmmGamesAndroidMenu menu ) {
        this.menu = menu;
    }

    /**
     * 売り上げイベント送信
     * @param revenue 売り上げ額
     */
    public void sendSpendEvent(double revenue) {
        // Nothing is sent before a user id has been set.
        if (userId != null && aiADSdk != null) {
            aiADSdk.spend(userId, revenue);
        }
    }

    /**
     * ログインイベント送信
     */
    void sendLoginEvent() {
        if (userId != null && aiADSdk != null) {
            aiADSdk.login(userId);
        }
    }

    AiADSdk getAiADSdk() {
        return aiADSdk;
    }

    public static String getSdkVersion() {
        // Before the instance and its settings exist, the plain "1.5.0" is returned. Afterwards
        // the value is sdkType, a space and the version from the settings, for example "NATIVE "
        // followed by that version.
        String sdkVersion = "1.5.0";
        if (getInstance() != null && getInstance().getSettings() != null) {
            sdkVersion = getInstance().sdkType + " " + getInstance().getSettings().getSdkVersion();
        }
        return sdkVersion;
    }

    @Override
    protected void printDebugSettings(DmmGamesSdkSetting setting) {
        if (setting == null) {
            Log.debug().println("##### Setting is null #####");
        } else {
            Log.debug().println("##############");
            // The consumer secret is never printed. It shows as asterisks when it is set and as
            // null otherwise.
            Log.debug().println("Settings {\n"
                            + "\tappId = \"" + setting.getAppId() + "\"\n"
                            + "\tconsumerKey = \"" + setting.getConsumerKey() + "\"\n"
                            + "\tconsumerSecret = \"" + (setting.getConsumerSecret() != null ? "********" : null) + "\"\n"
                            + "\tdevelopmentMode = \"" + setting.getDevelopmentMode().name() + "\"\n"
                            + "\tenvironment = \"" + setting.getEnvironment().name() + "\"\n"
                            + "\tgameName = \"" + setting.getGameName() + "\n"
                            + "\tmainActivityName = \"" + setting.getMainActivityName() + "\"\n"
                            + "\toauthSignaturePublicKey = \"" + setting.getOauthSignaturePublicKey() + "\"\n"
                            + "\twebViewTimeoutMillis = \"" + setting.getWebViewTimeoutMillis() + "\"\n"
                            + "\tfirstBootEventIds = \"" + getEventIdsString(setting.getFirstBootEventIds()) + "\"\n"
                            + "\tbootEventIds = \"" + getEventIdsString(setting.getBootEventIds()) + "\"\n"
                            + "\tsignupEventIds = \"" + getEventIdsString(setting.getSignupEventIds()) + "\"\n"
                            + "\tspendEventIds = \"" + getEventIdsString(setting.getSpendEventIds()) + "\"\n"
                            + "\tloginEventIds = \"" + getEventIdsString(setting.getLoginEventIds()) + "\"\n"
                            + "}"
            );
            Log.debug().println("##############");
        }
    }

    /**
     * Null elements are skipped and each value gets a trailing ", ". For example, [1, null, 2]
     * gives "[ 1, 2, ]", while a null or empty list gives "[ ]".
     */
    public static String getEventIdsString(List<Long> source) {
        if (source == null) {
            return "[ ]";
        }

        StringBuilder sb = new StringBuilder("[ ");
        for (Long l : source) {
            if (l == null) {
                continue;
            }
            sb.append(l).append(", ");
        }
        sb.append(']');
        return sb.toString();
    }
}
