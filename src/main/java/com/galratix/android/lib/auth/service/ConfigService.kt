/*
 * Holds the app's Config for the library; getConfig throws NullPointerException until setConfig
 * has been called.
 */
package com.galratix.android.lib.auth.service

import com.galratix.android.lib.auth.Config

/**
 * アプリから渡された設定を保持する
 */
object ConfigService {
    private var config: Config? = null

    /** ログイン前にアプリが設定を渡す */
    fun setConfig(config: Config) {
        this.config = config
    }

    fun getConfig(): Config = config ?: throw NullPointerException("ConfigService.setConfig has not been called")
}
