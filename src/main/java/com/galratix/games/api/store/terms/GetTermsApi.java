/*
 * Fetches the terms of service document from the store API as HTML for either the general or the
 * adult site. Request picks the site from a boolean, gets open-id and Bearer headers through the
 * base class, and sends a GET with no body, so no signature is added; Response keeps the raw text
 * and its GetTermsResponseModel mapping.
 */
package com.galratix.games.api.store.terms;

import com.galratix.games.api.store.AbstractStoreWebApi;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;
import com.galratix.games.log.Log;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * ゲームストアサーバ上に存在するサービス規約(Terms of Service)を取得します
 * レスポンスボディはString化して保持する
 */
public class GetTermsApi {

    private static final String API_ENDPOINT = "/document-agreement/get";
    // 一般向け(general)か成人向け(adult)かの指定
    private static final String QUERY_KEY_SITE = "site";
    private static final String QUERY_KEY_STYLE = "style";
    private static final String QUERY_VALUE_STYLE = "html";

    private static final Gson GSON = new Gson();

    /**
     * Maps the adult flag to the site query value.
     */
    private enum Site {
        GENERAL("general", false),
        ADULT("adult", true);

        final String stringValue;
        final boolean isAdult;

        Site(String stringValue, boolean isAdult) {
            this.stringValue = stringValue;
            this.isAdult = isAdult;
        }

        /**
         * Scans the constants for a matching flag: true gives ADULT and false gives GENERAL;
         * GENERAL after the loop is the fallback.
         */
        public static Site valueFrom(boolean isAdult) {
            for (Site site : Site.values()) {
                if (site != null && site.isAdult == isAdult) {
                    return site;
                }
            }

            return GENERAL;
        }
    }

    public static class Response extends DmmGamesHttp.Response {

        private GetTermsResponseModel responseModel;
        private String rawBody;

        public GetTermsResponseModel get() {
            return responseModel;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody responseBody) throws Throwable {
            // The text is kept before mapping so it stays available even when fromJson throws.
            rawBody = responseBody.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            responseModel = GSON.fromJson(rawBody, GetTermsResponseModel.class);
        }
    }

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        private final boolean isAdult;

        public Request(boolean isAdult, String openId, String accessToken) {
            // The body is null, so only the open-id and Authorization headers are added, each only
            // when its value is non-null.
            super(Response.class, null, openId, accessToken);
            this.isAdult = isAdult;
        }

        @Override
        protected String getUrl() {
            // With isAdult true the part after the base URL is
            // "/document-agreement/get?site=adult&style=html"; all query values are constants, so
            // no escaping is needed.
            return StoreWebApiEndpoint.getBaseUrl() + API_ENDPOINT +
                    "?" + QUERY_KEY_SITE + "=" + Site.valueFrom(isAdult).stringValue +
                    "&" + QUERY_KEY_STYLE + "=" + QUERY_VALUE_STYLE;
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
