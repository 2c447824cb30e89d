/*
 * Posts to the profile auto-register path under the store base URL, passing the open id and access
 * token to AbstractStoreWebApi.Request. The reply is parsed into ProfileAutoRegisterResponseModel,
 * and the raw text is kept as well.
 */
package com.galratix.games.api.store.user;

import com.galratix.games.api.store.AbstractStoreWebApi;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * ログインしたユーザーのプロフィールを自動で登録します。
 */
public class ProfileAutoRegisterApi {

    private static final String API_ENDPOINT = "/user/profile/auto-register";
    /**
     * A single array shared by every request; changing its contents would change the bytes every
     * later request sends.
     */
    private static final byte[] EMPTY_JSON = "{}".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new Gson();

    public static class Response extends DmmGamesHttp.Response {

        private ProfileAutoRegisterResponseModel responseModel;
        private String rawBody;

        public ProfileAutoRegisterResponseModel getResponseModel() {
            return responseModel;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody responseBody) throws Throwable {
            // Kept as text because string() can be read only once. The model is parsed from this
            // copy, so getRawBody still works when parsing fails and getResponseModel is null.
            rawBody = responseBody.string();
            responseModel = GSON.fromJson(rawBody, ProfileAutoRegisterResponseModel.class);
        }
    }

    public static class Request extends AbstractStoreWebApi.Request<Response> {

        public Request(String openId, String accessToken) {
            // An empty JSON body, so the POST carries the HMAC pair.
            super(Response.class, EMPTY_JSON, openId, accessToken);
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
