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

    /** POSTボディのメディアタイプ */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** 共有クライアント */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** ユーザーエージェント */
    private static volatile String userAgent;

    /**
     * 全リクエストに付けるユーザーエージェントを設定します。
     *
     * @param ua ユーザーエージェント文字列
     */
    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    /**
     * ユーザーエージェントを取得します。
     *
     * @return ユーザーエージェント文字列
     */
    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * レスポンスの基底クラスです。サブクラスは引数なしの public コンストラクタを持ちます。
     */
    public static abstract class Response {
        private int httpStatus;
        private Throwable networkError;
        private Throwable error;

        /** @return HTTPステータス。通信できなかった場合は 0 */
        public int getHttpStatus() {
            return httpStatus;
        }

        /** @return 通信エラー。なければ null */
        public Throwable getNetworkError() {
            return networkError;
        }

        /** @return レスポンスの解析エラー。なければ null */
        public Throwable getError() {
            return error;
        }

        /**
         * レスポンスボディを解析します。ステータスに関わらず呼ばれます。
         *
         * @param body レスポンスボディ
         * @throws Throwable 解析に失敗した場合
         */
        protected abstract void parse(ResponseBody body) throws Throwable;
    }

    /**
     * リクエストの基底クラスです。
     *
     * @param <T> レスポンスの型
     */
    public static abstract class Request<T extends Response> {
        private final Class<T> clazz;

        protected Request(Class<T> clazz) {
            this.clazz = clazz;
        }

        /** @return リクエストURL */
        protected abstract String getUrl();

        /** @return HTTPメソッド */
        protected abstract Method getHttpMethod();

        /** @return リクエストボディ。なければ null */
        public byte[] getBody() {
            return null;
        }

        /** @return 追加のリクエストヘッダ。なければ null */
        protected Map<String, String> getRequestHeaders() {
            return null;
        }

        /**
         * 送信直前のリクエストに署名します。既定では何もしません。
         *
         * @param request 署名前のリクエスト
         * @return 署名済みのリクエスト
         * @throws Exception 署名に失敗した場合
         */
        protected okhttp3.Request sign(okhttp3.Request request) throws Exception {
            return request;
        }

        /**
         * リクエストをエグゼキュータ上で実行します。
         *
         * @param executor 実行するエグゼキュータ
         * @return レスポンスの Future
         */
        public Future<T> execute(ExecutorService executor) {
            return executor.submit(this::call);
        }

        private T call() throws Exception {
            final T result = clazz.getDeclaredConstructor().newInstance();
            final Response response = result;
            final Method method = getHttpMethod();
            final okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(getUrl());
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            final Map<String, String> headers = getRequestHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            RequestBody body = null;
            if (method.hasRequestBody()) {
                final byte[] bytes = getBody();
                body = RequestBody.create(bytes != null ? bytes : new byte[0], JSON);
            }
            builder.method(method.name(), body);
            final okhttp3.Request request = sign(builder.build());

            Log.debug().println("HTTP " + method + " " + request.url());
            try (okhttp3.Response httpResponse = CLIENT.newCall(request).execute()) {
                response.httpStatus = httpResponse.code();
                Log.debug().println("HTTP Status : " + response.httpStatus);
                try {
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
