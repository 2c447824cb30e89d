/*
 * Builds the signed GET for the config endpoint: Request adds play_device to the mobile API URL,
 * MobileApi.Request signs it with the given consumer, and Response parses the body into ConfigGet.
 */
package com.galratix.games.api.mobile;

import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.http.Method;

/**
 * ゲームの設定情報（サイト種別、ソーシャルAPI、WebViewのURL）を取得します。
 */
public class ConfigGetApi {

    private static final String API_ENDPOINT = "/config/get";

    /**
     * This no-argument constructor is required because DmmGamesHttp creates the response
     * reflectively before sending.
     */
    public static class Response extends MobileApi.Response<ConfigGet> {
        public Response() {
            super(ConfigGet.class);
        }
    }

    public static class Request extends MobileApi.Request<Response> {

        private final String playDevice;

        public Request(DmmOpenSocialApiOAuthConsumer consumer, String playDevice) {
            super(Response.class, consumer);
            this.playDevice = playDevice;
        }

        @Override
        protected String getUrl() {
            return MobileApi.url(API_ENDPOINT).addQueryParameter("play_device", playDevice).build().toString();
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }
    }
}
