/*
 * Unchecked exception for a failed SDK start, built from either a message or a wrapped cause.
 */
package com.galratix.games.android.sdk.basement.error;

/**
 * SDKの初期化に失敗したことを表す例外です。
 */
public class DmmGamesStoreSdkInitializeException extends RuntimeException {

    public DmmGamesStoreSdkInitializeException(String message) {
        super(message);
    }

    public DmmGamesStoreSdkInitializeException(Throwable cause) {
        super(cause);
    }
}
