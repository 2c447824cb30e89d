/*
 * Lists the startup errors, each pairing a numeric code with a string resource for the message
 * shown to the user. Codes are grouped by step in blocks of hundreds: 11xx for config retrieval,
 * 12xx for login, 13xx for the user check and 14xx for profile registration. Within 11xx and 13xx
 * every code maps to the same message, so only the number tells those failures apart.
 */
package com.galratix.games.android.sdk.basement.error;

import android.content.Context;

import com.galratix.games.android.sdk.basement.R;

/**
 * 起動画面（初期化）のエラーコードです。
 */
public enum DmmGamesStoreSdkInitializeErrorCode implements DmmGamesSdkErrorCodeInterface {
    MAINTENANCE(1000, R.string.core_error_maintenance),

    /**
     * The same order of causes recurs at 1301 for the user check and, with a model-null case in
     * place of result-none, at 1412 for auto registration.
     */
    CONFIG_GET_EXECUTION(1101, R.string.core_error_config_get),
    CONFIG_GET_INTERRUPTED(1102, R.string.core_error_config_get),
    CONFIG_GET_FATAL(1103, R.string.core_error_config_get),
    CONFIG_GET_HTTP_STATUS(1104, R.string.core_error_config_get),
    CONFIG_GET_API_RESULT_NONE(1105, R.string.core_error_config_get),
    CONFIG_GET_API_FAILED(1106, R.string.core_error_config_get),

    LOGIN_CANCEL(1201, R.string.core_error_login_cancel),
    LOGIN_FAILED(1202, R.string.core_error_login_failed),

    USER_CHECK_EXECUTION(1301, R.string.core_error_user_check),
    USER_CHECK_INTERRUPTED(1302, R.string.core_error_user_check),
    USER_CHECK_FATAL(1303, R.string.core_error_user_check),
    USER_CHECK_HTTP_STATUS(1304, R.string.core_error_user_check),
    USER_CHECK_API_RESULT_NONE(1305, R.string.core_error_user_check),
    USER_CHECK_API_FAILED(1306, R.string.core_error_user_check),

    PROFILE_REGISTER_CANCEL(1401, R.string.core_error_profile_register_cancel),
    /**
     * Uses the generic connection message, unlike the other 14xx codes.
     */
    PROFILE_AUTH_REGISTER_CONNECTION(1411, R.string.core_error_connection),
    PROFILE_AUTO_REGISTER_EXECUTION(1412, R.string.core_error_profile_auto_register),
    PROFILE_AUTO_REGISTER_INTERRUPTED(1413, R.string.core_error_profile_auto_register),
    PROFILE_AUTO_REGISTER_FATAL(1414, R.string.core_error_profile_auto_register),
    PROFILE_AUTO_REGISTER_HTTP_STATUS(1415, R.string.core_error_profile_auto_register),
    PROFILE_AUTO_REGISTER_MODEL_NULL(1416, R.string.core_error_profile_auto_register),
    PROFILE_AUTO_REGISTER_API_FAILED(1417, R.string.core_error_profile_auto_register);

    public final int errorCode;

    private final int stringResId;

    DmmGamesStoreSdkInitializeErrorCode(int errorCode, int stringResId) {
        this.errorCode = errorCode;
        this.stringResId = stringResId;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorString(Context context) {
        // The message is looked up through the given context on each call, so it follows that
        // context's current locale.
        return context.getString(stringResId);
    }
}
