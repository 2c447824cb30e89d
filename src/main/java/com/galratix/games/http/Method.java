/*
 * Lists the HTTP verbs that DmmGamesHttp sends; name() becomes the method string, and the flag
 * decides whether a body is attached.
 */
package com.galratix.games.http;

/**
 * HTTPメソッドです。
 */
public enum Method {
    GET(false),
    POST(true);

    private final boolean hasRequestBody;

    Method(boolean hasRequestBody) {
        this.hasRequestBody = hasRequestBody;
    }

    /** ボディを持つメソッドかどうかを返します。 */
    public boolean hasRequestBody() {
        return hasRequestBody;
    }
}
