package com.galratix.games.api.opensocial;

/**
 * makeRequest API（ゲームサーバへの署名付き中継）の共通設定です。
 */
public final class DmmGamesMakeRequestApi {

    private static volatile String oauthSignaturePublicKey;
    private static volatile String securityToken;
    private static volatile String endpoint;
    private static volatile String uniqueId;

    private DmmGamesMakeRequestApi() {
    }

    /** @param key 署名検証用の公開鍵 */
    public static void setOauthSignaturePublicKey(String key) {
        oauthSignaturePublicKey = key;
    }

    /** @param token セキュリティトークン。ログアウト時は null */
    public static void setSecurityToken(String token) {
        securityToken = token;
    }

    /** @param url makeRequest APIのエンドポイント */
    public static void setEndpoint(String url) {
        endpoint = url;
    }

    /** @param id ユニークID */
    public static void setUniqueId(String id) {
        uniqueId = id;
    }

    /** makeRequest APIのレスポンスです。 */
    public static class Response {

        /** レスポンスの内容 */
        public static class Model {

            private String body;

            /** @return ゲームサーバが返したボディ */
            public String getBody() {
                return body;
            }
        }
    }
}
