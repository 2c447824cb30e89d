/*
 * Generic envelope for mobile API replies: code tells success from failure, the error fields
 * describe a failure, and result is parsed as the subclass's type argument, as ConfigGet and
 * UserCheck do.
 */
package com.galratix.games.api.mobile.model;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * モバイルAPIのレスポンスの共通形です。
 * JSON: {"code":"OK","error_number":0,"error_message":null,"result":{...}}
 */
public class MobileApiModel<T> {

    public enum Code {
        OK,
        NG
    }

    @SerializedName("code")
    private Code code;

    /**
     * An absent error_number reads as 0.
     */
    @SerializedName("error_number")
    private int errorNumber;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("result")
    private T result;

    public Code getCode() {
        return code;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getResult() {
        return result;
    }
}
