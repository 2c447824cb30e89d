package com.galratix.games.log.usage;

/**
 * 使用ログのイベント種別です。
 */
public enum EventKind {
    /** SDK初期化 */
    INITIALIZE,
    /** ログイン開始 */
    LOGIN_START,
    /** ログイン成功 */
    LOGIN_SUCCESS,
    /** プロフィール登録 */
    REGISTER_PROFILE,
    /** ログアウト */
    LOGOUT
}
