/*
 * Base for requests to the game store Web API: each subclass supplies the URL, HTTP method and its
 * own headers, while this class fixes the body at construction and builds the final header map.
 * getRequestHeaders starts from the subclass's getHeaders, adds the open-id and Bearer
 * Authorization headers when those values were given, and, for methods that carry a body, signs
 * the body with HMAC-SHA256 under a fixed app key and adds the app id and hex digest. All state is
 * final, so a request's headers depend only on how it was constructed and on its subclass.
 */
package com.galratix.games.api.store;

import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.log.Log;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * DMMゲームストアWebAPIヘルパークラスです
 */
public class AbstractStoreWebApi {

    public static abstract class Request<T extends DmmGamesHttp.Response> extends DmmGamesHttp.Request<T> {

        private static final String HEADER_KEY_AUTH_CODE = "STORE-API-AUTH-KEY";
        private static final String HEADER_KEY_APP_ID = "STORE-API-AUTH-ID";
        private static final String APP_ID = "YOUR_APP_ID";
        private static final byte[] APP_KEY = "YOUR_APP_KEY".getBytes(StandardCharsets.UTF_8);
        private static final String HASH_ALGORITHM = "HmacSHA256";
        /**
         * Raw bytes sent as the request; null means no body and also no signature headers.
         */
        private final byte[] body;

        private static final String HEADER_KEY_AUTHORIZATION = "Authorization";
        // "Bearer {ACCESS_TOKEN}"の形にする必要あり
        private static final String HEADER_VALUE_AUTHORIZATION_FORMAT = "Bearer %s";

        private static final String HEADER_KEY_OPEN_ID = "open-id";

        private final String openId;
        private final String accessToken;

        /**
         * No body, open id or token, so only the subclass's own headers are sent.
         */
        public Request(Class<T> clazz) {
            super(clazz);
            this.body = null;
            this.openId = null;
            this.accessToken = null;
        }

        public Request(Class<T> clazz, byte[] body) {
            super(clazz);
            this.body = body;
            this.openId = null;
            this.accessToken = null;
        }

        public Request(Class<T> clazz, byte[] body, String openId, String accessToken) {
            super(clazz);
            this.body = body;
            this.openId = openId;
            this.accessToken = accessToken;
        }

        @Override
        public final byte[] getBody() {
            return body;
        }

        @Override
        protected final Map<String, String> getRequestHeaders() {
            // The subclass map is used as-is and mutated when not null; a new map is made only
            // when a header must be added and none exists, so the result can stay null.
            Map<String, String> headers = getHeaders();
            if (openId != null) {
                if (headers == null) {
                    headers = new HashMap<>();
                }

                headers.put(HEADER_KEY_OPEN_ID, openId);
            }

            if (accessToken != null) {
                if (headers == null) {
                    headers = new HashMap<>();
                }

                headers.put(HEADER_KEY_AUTHORIZATION, String.format(HEADER_VALUE_AUTHORIZATION_FORMAT, accessToken));
            }


            // Methods without a body skip signing and return after the token headers.
            if (!getHttpMethod().hasRequestBody()) {
                return headers;
            }

            String hash = getHash();
            // A null hash (no body, or the Mac setup failed and was logged) leaves the request
            // unsigned instead of failing it.
            if (hash == null) return headers;
            if (headers == null) headers = new HashMap<>();

            headers.put(HEADER_KEY_APP_ID, APP_ID);
            headers.put(HEADER_KEY_AUTH_CODE, hash);

            return headers;

        }

        protected abstract Map<String, String> getHeaders();

        // リクエストボディのHMAC-SHA256を16進文字列で返す
        private String getHash() {
            if (body == null) {
                return null;
            }
            // A new Mac is made on each call, so no MAC state is shared between requests or
            // threads.
            SecretKeySpec key = new SecretKeySpec(APP_KEY, HASH_ALGORITHM);
            Mac mac = null;
            try {
                mac = Mac.getInstance(HASH_ALGORITHM);
                mac.init(key);
                byte[] bytes = mac.doFinal(body);
                // HmacSHA256 yields 32 bytes, so the string is 64 characters; b & 0xff turns a
                // byte such as -1 into 255, so it prints as two digits.
                final StringBuilder builder = new StringBuilder(bytes.length * 2);
                for (byte b : bytes) {
                    builder.append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace(Log.err());
            } catch (InvalidKeyException e) {
                e.printStackTrace(Log.err());
            }
            return null;
        }
    }
}
