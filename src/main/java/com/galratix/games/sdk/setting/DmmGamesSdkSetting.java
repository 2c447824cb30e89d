package com.galratix.games.sdk.setting;

import java.util.List;

/**
 * ゲームが設定するSDKの設定情報です。各セッタは対応するゲッタの値を設定します。
 */
public class DmmGamesSdkSetting {

    private String appId;
    private String consumerKey;
    private String consumerSecret;
    private String gameName;
    private String mainActivityName;
    private String oauthSignaturePublicKey;
    private String sdkVersion;
    private DevelopmentMode developmentMode;
    private Environment environment;
    private long webViewTimeoutMillis;
    private List<Long> firstBootEventIds;
    private List<Long> bootEventIds;
    private List<Long> signupEventIds;
    private List<Long> spendEventIds;
    private List<Long> loginEventIds;
    private boolean standaloneAuthEnable;
    private Boolean profileRegisterSkipEnable;
    private boolean skipMaintenanceApi;
    private String adAppKey;

    /** @return アプリID */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** @return コンシューマキー */
    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    /** @return コンシューマシークレット */
    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    /** @return ゲーム名 */
    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /** @return 認証後に起動するゲームのActivityのクラス名 */
    public String getMainActivityName() {
        return mainActivityName;
    }

    public void setMainActivityName(String mainActivityName) {
        this.mainActivityName = mainActivityName;
    }

    /** @return OAuth署名の公開鍵 */
    public String getOauthSignaturePublicKey() {
        return oauthSignaturePublicKey;
    }

    public void setOauthSignaturePublicKey(String oauthSignaturePublicKey) {
        this.oauthSignaturePublicKey = oauthSignaturePublicKey;
    }

    /** @return SDKバージョン */
    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /** @return 開発モード */
    public DevelopmentMode getDevelopmentMode() {
        return developmentMode;
    }

    public void setDevelopmentMode(DevelopmentMode developmentMode) {
        this.developmentMode = developmentMode;
    }

    /** @return 接続先の環境 */
    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /** @return WebViewのタイムアウト（ミリ秒） */
    public long getWebViewTimeoutMillis() {
        return webViewTimeoutMillis;
    }

    public void setWebViewTimeoutMillis(long webViewTimeoutMillis) {
        this.webViewTimeoutMillis = webViewTimeoutMillis;
    }

    /** @return 初回起動イベントID */
    public List<Long> getFirstBootEventIds() {
        return firstBootEventIds;
    }

    public void setFirstBootEventIds(List<Long> firstBootEventIds) {
        this.firstBootEventIds = firstBootEventIds;
    }

    /** @return 起動イベントID */
    public List<Long> getBootEventIds() {
        return bootEventIds;
    }

    public void setBootEventIds(List<Long> bootEventIds) {
        this.bootEventIds = bootEventIds;
    }

    /** @return 会員登録イベントID */
    public List<Long> getSignupEventIds() {
        return signupEventIds;
    }

    public void setSignupEventIds(List<Long> signupEventIds) {
        this.signupEventIds = signupEventIds;
    }

    /** @return 売り上げイベントID */
    public List<Long> getSpendEventIds() {
        return spendEventIds;
    }

    public void setSpendEventIds(List<Long> spendEventIds) {
        this.spendEventIds = spendEventIds;
    }

    /** @return ログインイベントID */
    public List<Long> getLoginEventIds() {
        return loginEventIds;
    }

    public void setLoginEventIds(List<Long> loginEventIds) {
        this.loginEventIds = loginEventIds;
    }

    /** @return スタンドアローン認証が有効か */
    public boolean isStandaloneAuthEnable() {
        return standaloneAuthEnable;
    }

    public void setStandaloneAuthEnable(boolean standaloneAuthEnable) {
        this.standaloneAuthEnable = standaloneAuthEnable;
    }

    /** @return プロフィールを自動登録するか */
    public Boolean isProfileRegisterSkipEnable() {
        return profileRegisterSkipEnable;
    }

    public void setProfileRegisterSkipEnable(Boolean profileRegisterSkipEnable) {
        this.profileRegisterSkipEnable = profileRegisterSkipEnable;
    }

    /** @return メンテナンスAPIを呼ばないか */
    public boolean isSkipMaintenanceApi() {
        return skipMaintenanceApi;
    }

    public void setSkipMaintenanceApi(boolean skipMaintenanceApi) {
        this.skipMaintenanceApi = skipMaintenanceApi;
    }

    /** @return 広告サービスのアプリキー */
    public String getAdAppKey() {
        return adAppKey;
    }

    public void setAdAppKey(String adAppKey) {
        this.adAppKey = adAppKey;
    }
}
