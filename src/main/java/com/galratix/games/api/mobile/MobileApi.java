/*
 * Holds the shared mobile API base URL and the base request and response types for its endpoints.
 * Requests build their URLs through url, which needs setEndpoint to have run first. DmmGamesHttp
 * has each request signed by its OAuth consumer just before sending, and each response keeps the
 * raw body text next to a Gson-parsed model.
 */
package com.galratix.games.api.mobile;

import com.galratix.games.android.sdk.endpoint.ApiEndpoint;
import com.galratix.games.api.mobile.model.MobileApiModel;
import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;
import com.galratix.games.gson.Gson;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.log.Log;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

/**
 * モバイルAPIの共通部分です。リクエストはOAuthコンシューマで署名します。
 */
public final class MobileApi {

    private static final Gson GSON = new Gson();

    /**
     * Volatile so an endpoint set on one thread is seen by requests built on executor threads.
     */
    private static volatile ApiEndpoint endpoint;

    private MobileApi() {
    }

    /** エンドポイントを設定します。 */
    public static void setEndpoint(ApiEndpoint apiEndpoint) {
        endpoint = apiEndpoint;
    }

    static HttpUrl.Builder url(String path) {
        // The path is appended as plain text, so it must begin with a slash, as the /config/get
        // and /user/check constants do; if the result is not a valid URL, HttpUrl.get throws.
        return HttpUrl.get(endpoint.getMobileApiEndpoint() + path).newBuilder();
    }

    /** OAuthで署名するリクエストです。 */
    public static abstract class Request<T extends DmmGamesHttp.Response> extends DmmGamesHttp.Request<T> {

        private final DmmOpenSocialApiOAuthConsumer consumer;

        protected Request(Class<T> clazz, DmmOpenSocialApiOAuthConsumer consumer) {
            super(clazz);
            this.consumer = consumer;
        }

        @Override
        protected okhttp3.Request sign(okhttp3.Request request) throws Exception {
            return consumer.sign(request);
        }
    }

    /** モバイルAPIのレスポンスです。ボディを文字列で保持し、モデルに変換します。 */
    public static abstract class Response<M extends MobileApiModel<?>> extends DmmGamesHttp.Response {

        private final Class<M> modelClass;
        private M model;
        private String rawBody;

        protected Response(Class<M> modelClass) {
            this.modelClass = modelClass;
        }

        public M get() {
            return model;
        }

        public String getRawBody() {
            return rawBody;
        }

        @Override
        protected void parse(ResponseBody responseBody) throws Throwable {
            // string() consumes the body, so the text is kept for getRawBody and the model is
            // parsed from that saved copy.
            rawBody = responseBody.string();
            Log.debug().println("Response Body Raw String : " + rawBody);
            model = GSON.fromJson(rawBody, modelClass);
        }
    }
}
