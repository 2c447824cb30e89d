/*
 * Maps the user check reply; result becomes an Entry holding the user id, a security token, and an
 * OAuth token with its secret, each read-only once Gson fills it.
 */
package com.galratix.games.api.mobile.model;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * ユーザーチェックAPIのレスポンスです。result の JSON:
 * {"user_id":"..","security_token":"..","oauth_token":"..","oauth_token_secret":".."}
 */
public class UserCheck extends MobileApiModel<UserCheck.Entry> {

    public static class Entry {

        @SerializedName("user_id")
        private String userId;

        @SerializedName("security_token")
        private String securityToken;

        /**
         * Together with oauth_token_secret and user_id, this matches the three parameters of
         * DmmOpenSocialApiOAuthConsumer.setTokenWithSecret.
         */
        @SerializedName("oauth_token")
        private String oauthToken;

        @SerializedName("oauth_token_secret")
        private String oauthTokenSecret;

        public String getUserId() {
            return userId;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getOAuthToken() {
            return oauthToken;
        }

        public String getOAuthTokenSecret() {
            return oauthTokenSecret;
        }
    }
}
