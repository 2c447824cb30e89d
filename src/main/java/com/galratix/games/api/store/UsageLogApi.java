/*
 * Posts usage log bytes that are already serialized to /usage-log under the store base URL. The
 * response body is ignored, so callers judge the outcome by HTTP status and network error alone.
 */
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

        @Override
        protected void parse(ResponseBody responseBody) {
        }
    }

    public static class Request extends AbstractStoreWebApi.Request<Response> {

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
