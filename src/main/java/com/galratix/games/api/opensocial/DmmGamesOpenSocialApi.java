/*
 * Keeps the default OAuth consumer and the endpoint as volatile statics, so a value set on one
 * thread is seen by every thread; the private constructor prevents instances.
 */
package com.galratix.games.api.opensocial;

import com.galratix.games.api.opensocial.oauth.DmmOpenSocialApiOAuthConsumer;

/**
 * OpenSocial APIの共通設定です。ユーザーチェック後に設定されます。
 */
public final class DmmGamesOpenSocialApi {

    private static volatile DmmOpenSocialApiOAuthConsumer defaultConsumer;
    private static volatile String endpoint;

    private DmmGamesOpenSocialApi() {
    }

    /** 署名に使う既定のコンシューマを設定します。 */
    public static void setDefaultConsumer(DmmOpenSocialApiOAuthConsumer consumer) {
        defaultConsumer = consumer;
    }

    /** エンドポイントを設定します。 */
    public static void setEndpoint(String url) {
        endpoint = url;
    }
}
