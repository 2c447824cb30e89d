package com.galratix.games.api.store;

import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 使用ログ（{@link UsageLogRequestModel} のJSON）をゲームストアWebAPIへ送信します。
 */
public class UsageLogApi {

    private static final String API_ENDPOINT = "/usage-log";

    public static class Response extends DmmGamesHttp.Response {

        private String rawBody;

        /** @return レスポンスボディの文字列 */
        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody responseBody) throws Throwable {
            rawBody = responseBody.string();
        }
    }

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        /**
         * @param body 使用ログのJSON
         */
        public Request(byte[] body) {
            super(Response.class, body);
        }

        @Override
        protected String getUrl() {
            return StoreWebApiEndpoint.getBaseUrl() + API_ENDPOINT;
        }

        @Override
        protected Method getHttpMethod() {
            return Method.POST;
        }

        @Override
        protected Map<String, String> getHeaders() {
            return null;
        }
    }
}
