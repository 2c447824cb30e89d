/*
 * Loads a page in a WebView only after the stored token has been turned into a web session.
 * loadUrlWithSession asks SessionService for a session and wraps the caller's listener.
 */
package com.galratix.android.lib.auth.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView
import com.galratix.android.lib.auth.ServiceLocator
import com.galratix.android.lib.auth.api.AccountsApi
import com.galratix.android.lib.auth.listener.SessionEventListener
import com.galratix.android.lib.auth.model.SessionID

/**
 * ログイン済みのセッションでページを開くWebView
 */
internal class DMMWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * 保存済みのアクセストークンでセッションを得て、Cookieに設定してから[url]を読み込む
     */
    fun loadUrlWithSession(url: String, listener: SessionEventListener) {
        // Every callback except onCompleteSession is forwarded unchanged, so on a cancel or
        // failure the page is never loaded.
        ServiceLocator.provideSessionService(context).obtainSession(object : SessionEventListener by listener {
            override fun onCompleteSession(result: SessionID) {
                CookieManager.getInstance().run {
                    // The session cookie is stored and flushed before the listener hears of it and
                    // before the page loads, so the page request carries the cookie.
                    setCookie(url, "${AccountsApi.SESSION_COOKIE}=${result.value}; Path=/; Secure")
                    flush()
                }
                listener.onCompleteSession(result)
                loadUrl(url)
            }
        })
    }
}
