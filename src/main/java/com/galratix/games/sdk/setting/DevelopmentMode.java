/*
 * A two-valued mode, SANDBOX or RELEASE, held in the SDK settings.
 */
package com.galratix.games.sdk.setting;

/**
 * 開発モードです。
 */
public enum DevelopmentMode {
    SANDBOX,
    RELEASE
}
