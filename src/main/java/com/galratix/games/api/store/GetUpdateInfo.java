/*
 * Fetches update information for one app: Request builds a GET URL from the shared store base URL
 * and the app id, and Response keeps both the body text and its UpdateInfoModel form. No body,
 * open id or token is passed, so the headers stay null.
 */
package com.galratix.games.api.store;

import com.galratix.games.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * App-Idに紐付くアプリのバージョンなど更新に関わる情報を取得します
 */
public class GetUpdateInfo {

    private static final String API_ENDPOINT = "/freeapp/%s/update-info";
    private static final Gson gson = new Gson();

    public static class Response extends DmmGamesHttp.Response {

        private UpdateInfoModel parsedBody;
        private String rawBody;

        public UpdateInfoModel get() {
            return parsedBody;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody responseBody) throws Throwable {
            // The text is read once and kept before JSON mapping, so it remains available even
            // when fromJson throws.
            rawBody = responseBody.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            parsedBody = gson.fromJson(rawBody, UpdateInfoModel.class);
        }
    }

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        private final String appId;

        public Request(String appId) {
            super(Response.class);
            this.appId = appId;
        }

        @Override
        protected String getUrl() {
            // An app id of "abc" gives the path "/freeapp/abc/update-info" after the base URL; the
            // id is inserted as given, without escaping.
            return StoreWebApiEndpoint.getBaseUrl() + String.format(API_ENDPOINT, appId);
        }

        @Override
        protected Method getHttpMethod() {
            return Method.GET;
        }

        @Override
        protected Map<String, String> getHeaders() {
            return null;
        }
    }

}
