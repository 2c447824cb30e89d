package com.galratix.games.log.usage;

/**
 * 使用ログのエラー種別です。
 */
public enum ErrorKind {
    /** SDKの初期化（起動画面）でのエラー */
    INITIALIZE
}
