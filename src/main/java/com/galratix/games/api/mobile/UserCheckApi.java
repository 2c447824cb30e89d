/*
 * Sends a signed GET to the user check endpoint with the unique id and play device as query
 * parameters, and parses the reply into UserCheck, whose result carries the user id and tokens.
 */
package com.galratix.games.api.mobile;

import com.galratix.games.api.mobile.model.UserCheck;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.http.Method;

/**
 * ユニークIDのユーザーを確認し、ユーザーIDとトークンを取得します。
 */
public class UserCheckApi {

    private static final String API_ENDPOINT = "/user/check";

    public static class Response extends MobileApi.Response<UserCheck> {
        public Response() {
            super(UserCheck.class);
        }
    }

    public static class Request extends MobileApi.Request<Response> {

        private final String uniqueId;
        private final String playDevice;

        public Request(DmmOpenSocialApiOAuthConsumer consumer, String uniqueId, String playDevice) {
            super(Response.class, consumer);
            this.uniqueId = uniqueId;
            this.playDevice = playDevice;
        }

        @Override
        protected String getUrl() {
            // HttpUrl encodes both values into the query string, and they stay in the URL that
            // DmmGamesHttp logs.
            return MobileApi.url(API_ENDPOINT).addQueryParameter("unique_id", uniqueId)
                    .addQueryParameter("play_device", playDevice).build().toString();
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }
    }
}
