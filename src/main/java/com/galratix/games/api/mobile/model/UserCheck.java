package com.galratix.games.api.mobile.model;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * ユーザーチェックAPIのレスポンスです。result の JSON:
 * {"user_id":"..","security_token":"..","oauth_token":"..","oauth_token_secret":".."}
 */
public class UserCheck extends MobileApiModel<UserCheck.Entry> {

    /** ユーザー情報 */
    public static class Entry {

        @SerializedName("user_id")
        private String userId;

        @SerializedName("security_token")
        private String securityToken;

        @SerializedName("oauth_token")
        private String oauthToken;

        @SerializedName("oauth_token_secret")
        private String oauthTokenSecret;

        /** @return ユーザーID */
        public String getUserId() {
            return userId;
        }

        /** @return セキュリティトークン */
        public String getSecurityToken() {
            return securityToken;
        }

        /** @return OAuthトークン */
        public String getOAuthToken() {
            return oauthToken;
        }

        /** @return OAuthトークンシークレット */
        public String getOAuthTokenSecret() {
            return oauthTokenSecret;
        }
    }
}
