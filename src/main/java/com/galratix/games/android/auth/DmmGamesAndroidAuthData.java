/*
 * Holds the five string values that the store app sends back after a login, fixed at construction.
 * DmmGamesAndroidAuthIntentHelper.handleActivityResult builds one from the result intent's extras
 * and returns it only when the unique, secure and open IDs and the access token are all non-empty.
 */
package com.galratix.games.android.auth;

/**
 * ゲームストアアプリのログイン画面から受け取った認証情報です。
 */
public class DmmGamesAndroidAuthData {

    private final String uniqueId;
    private final String secureId;
    private final String openId;
    private final String accessToken;
    private final String authType;

    /**
     * Stores the values as given; authType may be null, since the helper does not check it.
     */
    public DmmGamesAndroidAuthData(String uniqueId, String secureId, String openId, String accessToken, String authType) {
        this.uniqueId = uniqueId;
        this.secureId = secureId;
        this.openId = openId;
        this.accessToken = accessToken;
        this.authType = authType;
    }

    /** @return ユニークID */
    public String getUniqueId() {
        return uniqueId;
    }

    /** @return セキュアID */
    public String getSecureId() {
        return secureId;
    }

    /** @return OpenID */
    public String getOpenId() {
        return openId;
    }

    /** @return アクセストークン */
    public String getAccessToken() {
        return accessToken;
    }

    /** @return 認証種別(利用ログ用) */
    public String getAuthType() {
        return authType;
    }
}
