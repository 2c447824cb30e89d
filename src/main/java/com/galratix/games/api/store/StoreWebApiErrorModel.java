/*
 * Base for store reply models. Gson maps only the code of the error object, so the reason text is
 * dropped, and a reply without an error key leaves getError null.
 */
package com.galratix.games.api.store;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * ゲームストアWebAPIのエラー部分のモデルです。JSON: {"error":{"code":123,"reason":"..."}}
 */
public class StoreWebApiErrorModel {

    public static class Error {

        @SerializedName("code")
        private int code;

        public int getCode() {
            return code;
        }
    }

    @SerializedName("error")
    private Error error;

    /** エラー（なければ null）を返します。 */
    public Error getError() {
        return error;
    }
}
