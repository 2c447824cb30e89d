package com.galratix.games.android.sdk.basement.error;

/**
 * SDKの初期化に失敗したことを表す例外です。
 */
public class DmmGamesStoreSdkInitializeException extends RuntimeException {

    /**
     * @param message メッセージ
     */
    public DmmGamesStoreSdkInitializeException(String message) {
        super(message);
    }

    /**
     * @param cause 原因
     */
    public DmmGamesStoreSdkInitializeException(Throwable cause) {
        super(cause);
    }
}
