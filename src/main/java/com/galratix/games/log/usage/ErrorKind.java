/*
 * Error kinds for usage logs; the constant name is the kind string that is sent.
 */
package com.galratix.games.log.usage;

/**
 * 使用ログのエラー種別です。
 */
public enum ErrorKind {
    INITIALIZE
}
