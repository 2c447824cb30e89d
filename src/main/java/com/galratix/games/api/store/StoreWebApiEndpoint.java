/*
 * Holds the process-wide choice of store API environment; request URLs read it through getBaseUrl,
 * so setEndpoint affects all requests built afterwards.
 */
package com.galratix.games.api.store;

/**
 * ゲームストアWebAPIのエンドポイント情報です
 */
public class StoreWebApiEndpoint {

    public enum Endpoint {
        PRODUCTION("https://api.store.games.example"),
        STAGING("https://api.stg-store.games.example"),
        STAGING2("https://api-2.stg-store.games.example"),
        DEVELOP("https://api.dev-store.games.example");

        private final String url;

        Endpoint(String url) {
            this.url = url;
        }
    }

    /**
     * Defaults to PRODUCTION; setting null makes getBaseUrl throw.
     */
    private static Endpoint endpoint = Endpoint.PRODUCTION;

    public synchronized static void setEndpoint(Endpoint endpoint) {
        StoreWebApiEndpoint.endpoint = endpoint;
    }

    public synchronized static String getBaseUrl() {
        return endpoint.url;
    }
}
