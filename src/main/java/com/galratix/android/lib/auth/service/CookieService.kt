/*
 * Extends the lifetime of the account server's session cookie in the WebView cookie store.
 */
package com.galratix.android.lib.auth.service

import android.webkit.CookieManager
import com.galratix.android.lib.auth.api.AccountsApi

/**
 * アカウントサーバーのCookieを扱う
 */
internal class CookieService {
    /** セッションCookieの有効期限を30日に延ばす */
    fun renewalCookie() {
        val manager = CookieManager.getInstance()
        // Every login_session_id cookie for the base URL is written back with Max-Age 2592000,
        // which is 30 × 24 × 60 × 60 seconds.
        manager.getCookie(AccountsApi.BASE_URL).orEmpty().split(";").map { it.trim() }
            .filter { it.startsWith("${AccountsApi.SESSION_COOKIE}=") }
            .forEach { manager.setCookie(AccountsApi.BASE_URL, "$it; Max-Age=${30 * 24 * 60 * 60}; Path=/; Secure") }
        manager.flush()
    }
}
