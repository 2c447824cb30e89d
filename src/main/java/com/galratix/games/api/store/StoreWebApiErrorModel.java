package com.galratix.games.api.store;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * ゲームストアWebAPIのエラー部分のモデルです。JSON: {"error":{"code":123,"reason":"..."}}
 */
public class StoreWebApiErrorModel {

    /** エラー内容 */
    public static class Error {

        @SerializedName("code")
        private int code;

        @SerializedName("reason")
        private String reason;

        /** @return エラーコード */
        public int getCode() {
            return code;
        }

        /** @return エラー理由 */
        public String getReason() {
            return reason;
        }
    }

    @SerializedName("error")
    private Error error;

    /** @return エラー。なければ null */
    public Error getError() {
        return error;
    }
}
