/*
 * Posts confirmation of re-agreement to store documents: the request model is turned into UTF-8
 * JSON once at construction, which the base class sends as the body and signs with its HMAC
 * headers alongside the open-id and token headers. The response keeps only the raw body text, with
 * no JSON mapping.
 */
package com.galratix.games.api.store.terms;

import com.galratix.games.api.store.AbstractStoreWebApi;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.http.Method;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.ResponseBody;

public class ReAgreementApi {

    private static final String API_ENDPOINT = "/document-agreement/confirm";

    private static final Gson GSON = new Gson();

    public static class Response extends DmmGamesHttp.Response {
        private String rawBody;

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
         * Static so it can run inside the super call; a null model becomes an empty one, so the
         * body holds an empty ids list instead of the text null.
         */
        private static byte[] requestParamToBytes(ReAgreementRequestModel requestParams) {
            final ReAgreementRequestModel request = requestParams != null ? requestParams : new ReAgreementRequestModel();
            final String json = GSON.toJson(request);
            return json.getBytes(StandardCharsets.UTF_8);
        }

        public Request(ReAgreementRequestModel requestParams, String openId, String accessToken) {
            super(Response.class, requestParamToBytes(requestParams), openId, accessToken);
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
