/*
 * Holds the state shared by the SDK's entry points: settings, the config entry, the signed-in
 * user's IDs and token, the OAuth consumers, the API endpoint and a single worker thread. The
 * constructor sets the shared user agent, corrects the settings for the play device, points the
 * static store, mobile and request APIs at the chosen hosts, and sends an init log. Login code
 * later fills the IDs through the setters and setConfigEntry, and isInitialized reports when that
 * is complete. logout, through showLogoutDialog, empties this state with clearUserData and then
 * kills the process.
 */
package com.galratix.games.android.sdk.basement;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.galratix.games.android.auth.DmmGamesAndroidAuthIntentFactory;
import com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper;
import com.galratix.games.android.log.DmmGamesLogUserId;
import com.galratix.games.android.sdk.endpoint.ApiEndpoint;
import com.galratix.games.android.sdk.endpoint.ApiEndpointRegistry;
import com.galratix.games.android.util.concurrent.ThreadUtil;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.android.util.view.SimpleAlertDialog;
import com.galratix.games.api.mobile.MobileApi;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.EventKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;
import com.galratix.games.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DmmGamesSdk が共通に利用する情報を管理する管理クラスです。
 */
public abstract class DmmGamesSdkBasement {
    /** ユーザーエージェント文字列のフォーマット文字列 */
    private static final String USER_AGENT_FORMAT = "DMM GAMES Android SDK/%s (Android API %s) (Model : %s)";

    /** 設定情報 */
    protected DmmGamesSdkSetting settings;

    /** エントリーページ設定情報 */
    protected ConfigGet.Entry configEntry;

    /** ユニークID */
    protected String uniqueId;

    /** セキュアID */
    protected String secureId;

    /** ゲームを実行しているプレイヤーID */
    protected String userId;

    /** ゲームを実行しているプレイヤーのOpenID */
    protected String openId;

    /** プレイデバイス */
    protected String playDevice;

    /** OAuth + 3-leggedのコンシューマ */
    protected DmmOpenSocialApiOAuthConsumer consumer;

    /** OAuth + 2-leggedのコンシューマ */
    protected DmmOpenSocialApiOAuthConsumer consumerWithoutOAuthToken;

    /** エンドポイント */
    protected ApiEndpoint endpoint;

    /** スレッドエグゼキュータ */
    protected ExecutorService executor;

    /** SDKタイプ */
    protected String sdkType;



    /** インテントヘルパー */
    protected DmmGamesAndroidAuthIntentHelper intentHelper;



    /** アクセストークン */
    protected String accessToken;

    /**
     * デフォルトのコンストラクタです。<br />
     *
     * @param context 任意のコンテキスト。通常はActivityかApplicationをそのまま利用できます。
     * @param setting 設定オブジェクト
     * @param sdkType SDKのタイプ
     */
    public DmmGamesSdkBasement(Context context, DmmGamesSdkSetting setting, String sdkType) {

        // ユーザーエージェント文字列のセット
        this.setDefaultUserAgent();

        // SDKバージョンを出力
        Log.debug().println("########## SDK Version : " + setting.getSdkVersion() + " ##########");

        // 設定情報をデバッグ出力
        printDebugSettings(setting);

        // プレイデバイスを取得
        this.playDevice = DmmGamesAndroidStoreUtil.getPlayDevice(context);
        // The play device is read before the settings are stored so that on ApkCloud standalone
        // auth can be switched off first, and the init log below reports the corrected flag. After
        // that, settings must be assigned before setStoreWebApiEndpoint, which reads
        // this.settings, and the 2-legged consumer is cloned before any token has been set.
        Log.debug().println("########## Play Device : " + this.playDevice + " ##########");

        // プレイデバイスの情報で設定を補正
        if (DmmGamesAndroidStoreUtil.isPlayingApkCloud(playDevice)) {
            // ApkCloud ではスタンドアローン認証モードを無効にする
            setting.setStandaloneAuthEnable(false);
        }

        // 設定の保持
        this.settings = setting;

        // ストアWebAPIのエンドポイントを設定
        this.setStoreWebApiEndpoint();

        // 初期化トラッキングログを送信
        UsageLogSender.sendInitLog(
                DmmGamesLogUserId.getUserIdForLog(context),
                setting.getAppId(),
                setting.getConsumerKey(),
                setting.getSdkVersion(),
                sdkType,
                isSandbox(),
                setting.getEnvironment().name(),
                setting.isStandaloneAuthEnable(),
                playDevice);

        // コンシューマの生成
        this.consumer = new DmmOpenSocialApiOAuthConsumer(setting.getConsumerKey(), setting.getConsumerSecret());

        // トークンを持たない時点のコンシューマのコピーを作る
        this.consumerWithoutOAuthToken = this.consumer.clone();

        // エンドポイント設定
        ApiEndpoint endpoint;
        // Only SANDBOX mode selects the sandbox endpoint; every other development mode uses
        // production. The chosen endpoint is also handed to the static MobileApi.setEndpoint, not
        // only kept on this instance.
        if (setting.getDevelopmentMode() == DevelopmentMode.SANDBOX) {
            endpoint = ApiEndpointRegistry.SANDBOX.newInstance();
        } else {
            endpoint = ApiEndpointRegistry.PRODUCTION.newInstance();
        }
        this.endpoint = endpoint;
        MobileApi.setEndpoint(this.endpoint);
        DmmGamesMakeRequestApi.setOauthSignaturePublicKey(setting.getOauthSignaturePublicKey());

        // スレッドエグゼキュータの生成
        this.executor = Executors.newSingleThreadExecutor();

        // SDKタイプの保持
        this.sdkType = sdkType;

        // DmmGamesAndroidAuthIntentHelper の生成
        intentHelper = DmmGamesAndroidAuthIntentFactory.getIntentHelper(context, this.getSettings());
    }

    /**
     * エントリーページ設定の保持を行います。<br />
     * また、このタイミングでソーシャルAPIのエンドポイントを生成します。
     *
     * @param entry エントリー設定
     */
    public void setConfigEntry(ConfigGet.Entry entry) {
        // entry must not be null, because its social API settings are read next. They go to the
        // endpoint built in the constructor, so this call depends on construction having finished.
        this.configEntry = entry;

        this.endpoint.createSocialApiEndpoint(entry.getSocialApi());
    }

    /**
     * エントリーページ設定を取得します。
     *
     * @return エントリーページ設定
     */
    public ConfigGet.Entry getConfig() {
        return this.configEntry;
    }

    /**
     * パラメータが初期化済みはどうかを返します。パラメータとは次の通りです：<br />
     * <ul>
     * <li>uniqueID</li>
     * <li>secureID</li>
     * <li>consumer が 3-legged であること</li>
     * </ul>
     *
     * @return 初期化済みの場合は true、そうでない場合は false
     */
    public boolean isInitialized() {
        // All three conditions must hold; for example, stored IDs with a consumer that is not yet
        // 3-legged still count as not initialized. clearUserData nulls both IDs, so after a logout
        // this returns false.
        return !StringUtil.isEmpty(this.uniqueId) &&
               !StringUtil.isEmpty(this.secureId)&&
               consumer.is3LeggedConsumer();
    }

    /**
     * スタンドアローン時に使用可能。
     * ログアウトを行います。<br />
     * ログアウトでは、キャッシュしているユーザー情報を破棄しプロセスを終了します。<br />
     * スタンドアローン認証モードが有効でない場合、すでにログアウト状態の場合は false を返します。
     * ApkCloud 上で実行している場合は、利用できない旨のメッセージを表示します。
     *
     * @param activity ログアウトを実行するアクティビティ
     * @return 処理ができた場合は true そうでない場合は false
     */
    protected boolean logout(Activity activity) {
        // The dialog is shown only when initialized and standalone auth is on, switching to the UI
        // thread when called from another thread. In that case true means the dialog was opened,
        // not that the user confirmed. Otherwise false is returned, and on ApkCloud a toast says
        // the feature is unavailable.
        if (this.isInitialized() && this.settings.isStandaloneAuthEnable()) {
            if (!ThreadUtil.isUIThread()) {
                // UIスレッドに切り替え
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ログアウト処理
                        showLogoutDialog(activity);
                    }
                });
            } else {
                // ログアウト処理
                showLogoutDialog(activity);
            }
        } else {
            // ログアウトを行わない場合は、利用できない旨を伝える
            if (DmmGamesAndroidStoreUtil.isPlayingApkCloud(
                    this.playDevice)) {
                // この機能はApkCloudでは利用できません。
                final Context context = activity.getApplicationContext();

                // The toast uses the application context captured above and, like the dialog, is
                // shown on the UI thread.
                if (!ThreadUtil.isUIThread()) {
                    // UIスレッドに切り替え
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFeatureNotAvailableMessage(context);
                        }
                    });
                } else {
                    // この機能はApkCloudでは利用できません。
                    showFeatureNotAvailableMessage(context);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * ログアウトダイアログを表示する
     *
     * @param activity ログアウトを実行するアクティビティ
     */
    private void showLogoutDialog(Activity activity) {
        // The dialog has an empty message; the no button does nothing, and only the yes callback
        // logs out.
        new SimpleAlertDialog(
                activity.getString(R.string.logout_dialog_title),
                "",
                activity.getString(R.string.logout_dialog_button_no),
                () -> {
                    // 何もしない
                },
                activity.getString(R.string.logout_dialog_button_yes),
                () -> {
                    // The logout event is sent first, then the intent helper logs out, then local
                    // data is cleared. If any step throws, the error goes to the debug log and the
                    // method returns before the process is killed.
                    try {
                        // ログアウトの実行
                        UsageLogSender.sendEvent(EventKind.LOGOUT,
                                "");
                        intentHelper.logout();
                        clearUserData();
                    } catch (Throwable t) {
                        t.printStackTrace(Log.debug());
                        return;
                    }

                    // ログアウト後にプロセスを終了する
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // Runs one second after the yes tap, through a Handler bound to the
                            // looper of the thread running this callback, and ends this app's own
                            // process.
                            android.os.Process.killProcess(android.os.Process.myPid());
                       }
                    }, 1000);

                }).show(activity);
    }

    /**
     * 利用不可機能のメッセージを表示
     */
    private void showFeatureNotAvailableMessage(Context context) {
        // この機能はApkCloudでは利用できません。
        Toast.makeText(context,
                R.string.error_feature_not_available,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * インテントヘルパーを取得する。
     *
     * @return インテントヘルパー
     */
    public DmmGamesAndroidAuthIntentHelper getIntentHelper() {
        return this.intentHelper;
    }

    /**
     * ユーザデータをクリアする。
     */
    private void clearUserData() {
        // ユーザーデータをクリア
        this.userId = null;
        // Clearing uniqueId and secureId is enough to make isInitialized return false. Settings,
        // config entry, endpoint, playDevice and the 2-legged consumer are left untouched.
        this.uniqueId = null;
        this.secureId = null;
        this.openId = null;
        this.accessToken = null;

        // リクエストAPIの情報もクリア
        DmmGamesMakeRequestApi.setSecurityToken(null);

        // コンシューマのトークン情報もクリア
        this.consumer.setTokenWithSecret(null, null, null);
    }

    /**
     * プレイヤーIDを設定する。
     *
     * @param userId プレイヤーID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * プレイヤーIDを取得する。
     *
     * @return プレイヤーID
     */
    public String getGamesId() {
        // Returns what setUserId stored, which is null before login and after logout;
        // getDmmGamesId delegates here.
        return this.userId;
    }

    /**
     * プレイヤーIDを取得する。
     *
     * @return プレイヤーID
     */
    public String getDmmGamesId() {
        return getGamesId();
    }

    /**
     * コンシューマを取得する。
     *
     * @return コンシューマ
     */
    public DmmOpenSocialApiOAuthConsumer getConsumer() {
        return this.consumer;
    }

    /**
     * UniqueIDを設定する。
     *
     * @param muid UniqueID
     */
    public void setUniqueId(String muid) {
        // Filled during login; together with secureId, it decides whether isInitialized returns
        // true.
        this.uniqueId = muid;
    }

    /**
     * UniqueIDを取得する。
     *
     * @return UniqueID
     */
    public String getUniqueId() {
        return this.uniqueId;
    }

    /**
     * SecureIDを設定する。
     *
     * @param sid SecureID
     */
    public void setSecureId(String sid) {
        this.secureId = sid;
    }

    /**
     * SecureIDを取得する。
     *
     * @return SecureID
     */
    public String getSecureId() {
        return this.secureId;
    }

    /**
     * OpenIDを取得する。
     *
     * @return OpenID
     */
    public String getOpenId() {
        return this.openId;
    }

    /**
     * OpenIDを設定する。
     *
     * @param openId OpenID
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * プレイデバイスを取得する。
     *
     * @return プレイデバイス文字列
     */
    public String getPlayDevice() {
        return this.playDevice;
    }

    /**
     * アクセストークンを取得する。
     *
     * @return アクセストークン文字列
     */
    public String getAccessToken() {

        return this.accessToken;
    }

    /**
     * アクセストークンを設定する。
     *
     * @param accessToken アクセストークン文字列
     */
    public void setAccessToken(String accessToken) {
        // clearUserData resets this to null on logout.
        this.accessToken = accessToken;
    }

    /**
     * リリース環境かサンドボックス環境かを取得する
     *
     * @return サンドボックス環境 <code>true.</code>
     */
    public boolean isSandbox() {
        // Any mode other than SANDBOX, including a null mode, counts as release.
        return (this.settings.getDevelopmentMode() == DevelopmentMode.SANDBOX);
    }

    /**
     * 設定を取得する。
     *
     * @return 設定オブジェクト
     */
    public DmmGamesSdkSetting getSettings() {
        return this.settings;
    }

    /**
     * API用のエンドポイントを取得する。
     *
     * @return エンドポイント
     */
    public ApiEndpoint getEndpoint() {
        return this.endpoint;
    }

    /**
     * 処理用のスレッドエグゼキュータを取得する。
     *
     * @return エグゼキュータ
     */
    public ExecutorService getExecutor() {
        // The executor was created single-threaded, so tasks submitted to it run one at a time, in
        // the order they were submitted.
        return this.executor;
    }

    /**
     * OAuthトークンを含まないOAuthコンシューマを返します。
     *
     * @return 2-leggedのOAuthコンシューマ
     */
    public DmmOpenSocialApiOAuthConsumer getConsumerWithoutOAuthToken() {
        // This copy was cloned in the constructor before any token was set on the consumer, and it
        // serves 2-legged calls.
        return this.consumerWithoutOAuthToken;
    }

    /**
     * アダルトサイトかどうか取得する
     *
     * @return アダルト場合はtrue、一般だとfalse
     */
    public boolean isAdult() {
        boolean adult = false;

        // Before setConfigEntry runs, the site is unknown and treated as general, so this returns
        // false.
        if (this.configEntry == null) {
            return adult;
        }

        ConfigGet.Site site = this.configEntry.getSite();
        if (site == ConfigGet.Site.ADULT) {
            adult = true;
        }

        return adult;
    }

    /**
     * ストアWebAPIのエンドポイントを設定する
     */
    protected void setStoreWebApiEndpoint() {
        // Production is the default: any environment other than STAGING, STAGING2 or DEVELOPMENT,
        // including null, keeps it. The result goes to the static StoreWebApiEndpoint, and
        // this.settings must already be assigned, which is why the constructor calls this only
        // after storing them.
        StoreWebApiEndpoint.Endpoint endpoint = StoreWebApiEndpoint.Endpoint.PRODUCTION;
        final Environment environment = this.settings.getEnvironment();
        if (environment == Environment.STAGING) {
            endpoint = StoreWebApiEndpoint.Endpoint.STAGING;
        } else if (environment == Environment.STAGING2) {
            endpoint = StoreWebApiEndpoint.Endpoint.STAGING2;
        } else if (environment == Environment.DEVELOPMENT) {
            endpoint = StoreWebApiEndpoint.Endpoint.DEVELOP;
        }
        StoreWebApiEndpoint.setEndpoint(endpoint);
    }

    /**
     * DmmGamesAndroidSDKのバージョンと、実行されているOSのバージョンとモデル名を
     * かかえたユーザーエージェント文字列をデフォルトのユーザーエージェント文字列として
     * 設定します。
     */
    private void setDefaultUserAgent() {
        try {
            // Each part and the finished string pass through convert2ascii. For example, API level
            // 33 on model ABC-1 gives DMM GAMES Android SDK/2.2.0 (Android API 33) (Model :
            // ABC-1). If anything throws, the fallback keeps the version and leaves the API level
            // and model empty.
            String os = convert2ascii(Integer.toString(Build.VERSION.SDK_INT));
            String model = convert2ascii(Build.MODEL);

            String ua = convert2ascii(String.format(Locale.ENGLISH, USER_AGENT_FORMAT,
                    getModuleVersion(), os, model));
            DmmGamesHttp.setUserAgent(ua);
        } catch (Throwable ex) {
            ex.printStackTrace(Log.err());
            DmmGamesHttp.setUserAgent(String.format(Locale.ENGLISH, USER_AGENT_FORMAT,
                    getModuleVersion(), "", ""));
        }
    }

    /**
     * 引数で渡された文字列をASCIIのみの文字列に変換し直して返します。
     * 引数がnullの場合は空文字列を返します。
     *
     * @param str 変換対象の文字列
     * @return 変換後の文字列
     */
    private String convert2ascii(String str) {
        // A null input, such as a missing model name, becomes the empty string. US-ASCII encoding
        // replaces each character it cannot map with a question mark, so a model name containing é
        // comes back with ? in its place; decoding then rebuilds a plain string.
        if (str == null) {
            return "";
        }
        byte[] bytes = str.getBytes(StandardCharsets.US_ASCII);
        return new String(bytes,StandardCharsets.US_ASCII);
    }

    /**
     * 設定情報をデバッグ出力します。<br />
     * コンシューマシークレットは伏せ字で出力します。
     *
     * @param setting 設定情報
     */
    protected void printDebugSettings(DmmGamesSdkSetting setting) {
        // A null setting prints one marker line and returns. Otherwise each field is printed on
        // its own line, and the consumer secret is printed as asterisks rather than its value.
        if (setting == null) {
            Log.debug().println("##### Setting is null #####");
            return;
        }
        Log.debug().println("##############");
        Log.debug().println("Settings {"
                + "\n\tappId = \"" + setting.getAppId() + "\""
                + "\n\tconsumerKey = \"" + setting.getConsumerKey() + "\""
                + "\n\tconsumerSecret = \"********\""
                + "\n\tdevelopmentMode = \"" + setting.getDevelopmentMode().name() + "\""
                + "\n\tenvironment = \"" + setting.getEnvironment().name() + "\""
                + "\n\tgameName = \"" + setting.getGameName() + "\""
                + "\n\tmainActivityName = \"" + setting.getMainActivityName() + "\""
                + "\n\toauthSignaturePublicKey = \"" + setting.getOauthSignaturePublicKey() + "\""
                + "\n\twebViewTimeoutMillis = \"" + setting.getWebViewTimeoutMillis() + "\""
                + "\n}");
        Log.debug().println("##############");
    }

    /**
     * SDKバージョン取得
     */
    protected String getModuleVersion() {
        // This fixed value is the version placed in the user agent; it is separate from the
        // settings' getSdkVersion, which the constructor logs.
        return "2.2.0";
    }
}
