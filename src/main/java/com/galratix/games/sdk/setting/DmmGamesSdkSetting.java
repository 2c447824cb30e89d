/*
 * A mutable set of SDK settings that a game fills through setters before handing it to the SDK; it
 * does no validation, copying or defaulting of its own. Object fields stay null until set, numbers
 * stay 0 and primitive flags stay false. profileRegisterSkipEnable is boxed, so it also has an
 * unset null state. The event-id lists are held by reference, so a caller who changes its list
 * after setting it also changes what the getters return.
 */
package com.galratix.games.sdk.setting;

import java.util.List;

/**
 * ゲームが設定するSDKの設定情報です。
 */
public class DmmGamesSdkSetting {

    /**
     * Held as a String. The legacy settings store a numeric games id here as decimal text: 100001
     * becomes "100001".
     */
    private String appId;
    private String consumerKey;
    private String consumerSecret;
    private String gameName;
    private String mainActivityName;
    private String oauthSignaturePublicKey;
    private String sdkVersion;
    private DevelopmentMode developmentMode;
    private Environment environment;
    /**
     * Milliseconds, and 0 until set. The legacy settings fill it from an int meta-data value that
     * defaults to 30000.
     */
    private long webViewTimeoutMillis;
    private List<Long> firstBootEventIds;
    private List<Long> bootEventIds;
    private List<Long> signupEventIds;
    private List<Long> spendEventIds;
    private List<Long> loginEventIds;
    /**
     * Primitive, so it reads false until a game turns it on; the logout tests set it before
     * starting the SDK.
     */
    private boolean standaloneAuthEnable;
    /**
     * Boxed Boolean. Null means the game never chose a value, which callers must check before
     * unboxing, unlike the primitive flags around it.
     */
    private Boolean profileRegisterSkipEnable;
    private boolean skipMaintenanceApi;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getMainActivityName() {
        return mainActivityName;
    }

    public void setMainActivityName(String mainActivityName) {
        this.mainActivityName = mainActivityName;
    }

    public String getOauthSignaturePublicKey() {
        return oauthSignaturePublicKey;
    }

    public void setOauthSignaturePublicKey(String oauthSignaturePublicKey) {
        this.oauthSignaturePublicKey = oauthSignaturePublicKey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public DevelopmentMode getDevelopmentMode() {
        return developmentMode;
    }

    public void setDevelopmentMode(DevelopmentMode developmentMode) {
        this.developmentMode = developmentMode;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public long getWebViewTimeoutMillis() {
        return webViewTimeoutMillis;
    }

    public void setWebViewTimeoutMillis(long webViewTimeoutMillis) {
        this.webViewTimeoutMillis = webViewTimeoutMillis;
    }

    public List<Long> getFirstBootEventIds() {
        return firstBootEventIds;
    }

    /**
     * Stores the caller's list itself, with no copy and no null check; the other four list setters
     * do the same.
     */
    public void setFirstBootEventIds(List<Long> firstBootEventIds) {
        this.firstBootEventIds = firstBootEventIds;
    }

    public List<Long> getBootEventIds() {
        return bootEventIds;
    }

    public void setBootEventIds(List<Long> bootEventIds) {
        this.bootEventIds = bootEventIds;
    }

    public List<Long> getSignupEventIds() {
        return signupEventIds;
    }

    public void setSignupEventIds(List<Long> signupEventIds) {
        this.signupEventIds = signupEventIds;
    }

    public List<Long> getSpendEventIds() {
        return spendEventIds;
    }

    public void setSpendEventIds(List<Long> spendEventIds) {
        this.spendEventIds = spendEventIds;
    }

    public List<Long> getLoginEventIds() {
        return loginEventIds;
    }

    public void setLoginEventIds(List<Long> loginEventIds) {
        this.loginEventIds = loginEventIds;
    }

    public boolean isStandaloneAuthEnable() {
        return standaloneAuthEnable;
    }

    public void setStandaloneAuthEnable(boolean standaloneAuthEnable) {
        this.standaloneAuthEnable = standaloneAuthEnable;
    }

    /**
     * Returns the boxed value as is, so it can be null even though the is-prefix reads like a
     * plain boolean getter.
     */
    public Boolean isProfileRegisterSkipEnable() {
        return profileRegisterSkipEnable;
    }

    public void setProfileRegisterSkipEnable(Boolean profileRegisterSkipEnable) {
        this.profileRegisterSkipEnable = profileRegisterSkipEnable;
    }

    public boolean isSkipMaintenanceApi() {
        return skipMaintenanceApi;
    }

    public void setSkipMaintenanceApi(boolean skipMaintenanceApi) {
        this.skipMaintenanceApi = skipMaintenanceApi;
    }
}
