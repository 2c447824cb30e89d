package com.galratix.android.lib.auth.service

import android.webkit.CookieManager
import com.galratix.android.lib.auth.api.AccountsApi

/**
 * アカウントサーバーのCookieを扱う
 */
internal class CookieService {
    /**
     * セッションCookieを有効期限を新しくして設定し直す
     */
    fun renewalCookie() {
        val manager = CookieManager.getInstance()
        manager.getCookie(AccountsApi.BASE_URL).orEmpty().split(";").map { it.trim() }
            .filter { it.startsWith("${AccountsApi.SESSION_COOKIE}=") }
            .forEach { manager.setCookie(AccountsApi.BASE_URL, "$it; Max-Age=$SESSION_MAX_AGE; Path=/; Secure") }
        manager.flush()
    }

    private companion object {
        /** 30日 */
        const val SESSION_MAX_AGE = 30 * 24 * 60 * 60
    }
}
