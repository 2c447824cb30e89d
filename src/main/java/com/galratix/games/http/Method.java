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

    /**
     * リクエストボディを持つメソッドかどうかを返します。
     *
     * @return ボディを持つ場合は true
     */
    public boolean hasRequestBody() {
        return hasRequestBody;
    }
}
