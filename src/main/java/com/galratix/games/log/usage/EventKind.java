/*
 * Event kinds for usage logs; UsageLogSender sends each constant's name as the kind.
 */
package com.galratix.games.log.usage;

/**
 * 使用ログのイベント種別です。
 */
public enum EventKind {
    INITIALIZE,
    LOGIN_START,
    LOGIN_SUCCESS,
    REGISTER_PROFILE,
    LOGOUT
}
