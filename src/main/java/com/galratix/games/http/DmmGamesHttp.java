/*
 * Runs typed HTTP requests on one shared OkHttp client. A Request subclass supplies the URL,
 * method, optional body and headers, and may sign the built request. execute submits call to the
 * given executor; call creates the matching Response reflectively, sends synchronously and lets
 * the subclass parse the body. An IOException becomes the network error with status left at 0, and
 * a parse failure becomes the error; other exceptions surface from Future.get.
 */
package com.galratix.games.http;

import com.galratix.games.log.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * SDKのHTTP通信クラスです。全リクエストで一つのOkHttpクライアントを共有します。
 */
public class DmmGamesHttp {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Volatile so a value set on any thread applies to requests run on executor threads.
     */
    private static volatile String userAgent;

    /** 全リクエストに付けるユーザーエージェントを設定します。 */
    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    /** レスポンスの基底クラスです。サブクラスは引数なしのコンストラクタを持ちます。 */
    public static abstract class Response {
        private int httpStatus;
        private Throwable networkError;
        private Throwable error;

        /** HTTPステータス（通信できなかった場合は 0）を返します。 */
        public int getHttpStatus() {
            return httpStatus;
        }

        /** 通信エラーを返します。 */
        public Throwable getNetworkError() {
            return networkError;
        }

        /** 解析エラーを返します。 */
        public Throwable getError() {
            return error;
        }

        /** ボディを解析します。ステータスに関わらず呼ばれます。 */
        protected abstract void parse(ResponseBody body) throws Throwable;
    }

    /** リクエストの基底クラスです。 */
    public static abstract class Request<T extends Response> {
        private final Class<T> clazz;

        protected Request(Class<T> clazz) {
            this.clazz = clazz;
        }

        protected abstract String getUrl();

        protected abstract Method getHttpMethod();

        /** リクエストボディを返します。 */
        public byte[] getBody() {
            return null;
        }

        protected Map<String, String> getRequestHeaders() {
            return null;
        }

        protected okhttp3.Request sign(okhttp3.Request request) throws Exception {
            return request;
        }

        /** エグゼキュータ上で実行します。 */
        public Future<T> execute(ExecutorService executor) {
            return executor.submit(this::call);
        }

        private T call() throws Exception {
            // T needs an accessible no-argument constructor, otherwise call throws and the Future
            // fails.
            final T result = clazz.getDeclaredConstructor().newInstance();
            // Typed as Response because the private fields of the base class are not members of
            // the type variable T, so they could not be assigned through result.
            final Response response = result;
            final Method method = getHttpMethod();
            final okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(getUrl());
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            final Map<String, String> headers = getRequestHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // header replaces earlier values, so a subclass header named User-Agent
                    // overrides the one set above.
                    builder.header(header.getKey(), header.getValue());
                }
            }
            RequestBody body = null;
            if (method.hasRequestBody()) {
                final byte[] bytes = getBody();
                // OkHttp rejects a POST without a body, so a missing body becomes zero bytes sent
                // as JSON.
                body = RequestBody.create(bytes != null ? bytes : new byte[0], JSON);
            }
            builder.method(method.name(), body);
            // Signed only after the request is fully built, so the signature sees the final URL
            // and method.
            final okhttp3.Request request = sign(builder.build());

            Log.debug().println("HTTP " + method + " " + request.url());
            try (okhttp3.Response httpResponse = CLIENT.newCall(request).execute()) {
                response.httpStatus = httpResponse.code();
                Log.debug().println("HTTP Status : " + response.httpStatus);
                try {
                    // Called for every status, error statuses included, so parse has to handle
                    // error bodies.
                    response.parse(httpResponse.body());
                } catch (Throwable t) {
                    t.printStackTrace(Log.err());
                    response.error = t;
                }
            } catch (IOException e) {
                e.printStackTrace(Log.err());
                response.networkError = e;
            }
            return result;
        }
    }
}
