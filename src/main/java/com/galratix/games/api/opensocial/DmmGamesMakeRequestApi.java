/*
 * Holds process-wide makeRequest settings in static fields written through the setters, plus the
 * response model whose only content is a body string.
 */
package com.galratix.games.api.opensocial;

/**
 * makeRequest API（ゲームサーバへの署名付き中継）の共通設定です。
 */
public final class DmmGamesMakeRequestApi {

    /**
     * Volatile so a value written on one thread is visible to all readers without locking; each
     * field is replaced on its own, so a reader may see a mix of old and new values.
     */
    private static volatile String oauthSignaturePublicKey;
    private static volatile String securityToken;
    private static volatile String endpoint;
    private static volatile String uniqueId;

    private DmmGamesMakeRequestApi() {
    }

    /** 署名検証用の公開鍵を設定します。 */
    public static void setOauthSignaturePublicKey(String key) {
        oauthSignaturePublicKey = key;
    }

    /** セキュリティトークンを設定します（ログアウト時は null）。 */
    public static void setSecurityToken(String token) {
        securityToken = token;
    }

    /** エンドポイントを設定します。 */
    public static void setEndpoint(String url) {
        endpoint = url;
    }

    /** ユニークIDを設定します。 */
    public static void setUniqueId(String id) {
        uniqueId = id;
    }

    /** makeRequest APIのレスポンスです。 */
    public static class Response {

        public static class Model {

            private String body;

            public String getBody() {
                return body;
            }
        }
    }
}
