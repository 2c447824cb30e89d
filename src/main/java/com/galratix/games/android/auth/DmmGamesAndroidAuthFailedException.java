/*
 * Checked exception thrown by handleActivityResult when the result intent is missing or lacks a
 * required ID.
 */
package com.galratix.games.android.auth;

/**
 * ログイン結果から認証情報を取り出せなかったことを表す例外です。
 */
public class DmmGamesAndroidAuthFailedException extends Exception {

    public DmmGamesAndroidAuthFailedException(String message) {
        super(message);
    }
}
