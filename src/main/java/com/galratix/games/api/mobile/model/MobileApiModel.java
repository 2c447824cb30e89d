package com.galratix.games.api.mobile.model;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * モバイルAPIのレスポンスの共通形です。
 * JSON: {"code":"OK","error_number":0,"error_message":null,"result":{...}}
 *
 * @param <T> result の型
 */
public class MobileApiModel<T> {

    /** 処理結果 */
    public enum Code {
        OK,
        NG
    }

    @SerializedName("code")
    private Code code;

    @SerializedName("error_number")
    private int errorNumber;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("result")
    private T result;

    /** @return 処理結果 */
    public Code getCode() {
        return code;
    }

    /** @return エラー番号（2000 は未登録ユーザー） */
    public int getErrorNumber() {
        return errorNumber;
    }

    /** @return エラーメッセージ */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** @return 結果 */
    public T getResult() {
        return result;
    }
}
