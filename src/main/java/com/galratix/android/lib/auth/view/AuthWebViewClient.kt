/*
 * Watches the login WebView's navigation for the configured redirect URI. Both
 * shouldOverrideUrlLoading overloads pass the target to handleRedirect, which lets every other URL
 * load normally.
 */
package com.galratix.android.lib.auth.view

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galratix.android.lib.auth.Config
import com.galratix.android.lib.auth.DMMAuthSDK
import com.galratix.android.lib.auth.listener.AuthWebViewListener
import com.galratix.android.lib.auth.listener.TokenEventCancelReason

/**
 * ログイン画面のWebViewClient
 *
 * リダイレクトURIへの遷移を止め、付いてきた認可コードでアクセストークンを発行する
 */
internal class AuthWebViewClient(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val dmmAuthSDK: DMMAuthSDK,
    private val config: Config,
    private val listener: AuthWebViewListener,
) : WebViewClient() {

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleRedirect(Uri.parse(url))

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = handleRedirect(request.url)

    /** リダイレクトURIならtrue(WebViewでは読み込まない) */
    private fun handleRedirect(uri: Uri): Boolean {
        val redirect = Uri.parse(config.redirectUri)
        if (uri.scheme != redirect.scheme || uri.host != redirect.host) return false
        val code = uri.getQueryParameter("code")
        // A redirect without a code is reported as a user cancel.
        if (code == null) {
            listener.onCancelLogin(TokenEventCancelReason.USER_OPERATION)
        } else {
            dmmAuthSDK.issueAccessToken(code, listener)
        }
        // The redirect URI itself is never loaded in the WebView.
        return true
    }
}
