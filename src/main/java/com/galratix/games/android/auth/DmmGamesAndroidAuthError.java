/*
 * Carries a failed login's message and whether the caller may try again; checkError sets retry to
 * true only when the store app is not installed, and to false when the store sent an error
 * message.
 */
package com.galratix.games.android.auth;

/**
 * ゲームストアアプリでのログインが失敗したときのエラー情報です。
 */
public class DmmGamesAndroidAuthError {

    private final boolean retry;
    private final String errorMessage;

    public DmmGamesAndroidAuthError(boolean retry, String errorMessage) {
        this.retry = retry;
        this.errorMessage = errorMessage;
    }

    /** @return 再試行できる場合 true */
    public boolean isRetry() {
        return retry;
    }

    /** @return エラーメッセージ */
    public String getErrorMessage() {
        return errorMessage;
    }
}
