/*
 * Maps each development mode to its mobile API base URL. newInstance returns a fresh ApiEndpoint
 * on each call, so a social base set on one instance does not affect another.
 */
package com.galratix.games.android.sdk.endpoint;

/**
 * 開発モードごとのエンドポイントの登録です。
 */
public enum ApiEndpointRegistry {
    SANDBOX("https://sbx-mobile-api.games.example"),
    PRODUCTION("https://mobile-api.games.example");

    private final String mobileApiEndpoint;

    ApiEndpointRegistry(String mobileApiEndpoint) {
        this.mobileApiEndpoint = mobileApiEndpoint;
    }

    /** 新しいエンドポイント情報を作ります。 */
    public ApiEndpoint newInstance() {
        return new ApiEndpoint(mobileApiEndpoint);
    }
}
