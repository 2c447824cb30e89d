/*
 * Public entry point for logging in and out. login stores the listener in AuthActivityObserver and
 * starts AuthActivity with the request and WebView flag as extras, and the result comes back
 * through that observer. logout reads the stored token and config on the calling thread and sends
 * a revoke request on ServiceLocator's executor. It then clears the token and all WebView cookies
 * on the main thread. issueAccessToken hands a code to a new TokenService, which reports to the
 * given listener.
 */
package com.galratix.android.lib.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.CookieManager
import com.galratix.android.lib.auth.api.AccountsApi
import com.galratix.android.lib.auth.api.json.DMMOpenAPIEmptyResponse
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.listener.TokenEventListener
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.service.ConfigService
import java.io.IOException

/**
 * アカウントライブラリの入口(ログイン・ログアウト)
 */
class DMMAuthSDK(context: Context) {
    /**
     * Only the application context is kept, so an Activity passed in is not held by the SDK.
     */
    private val context: Context = context.applicationContext

    /**
     * ログイン画面を開く。結果は[listener]に通知される
     * @param isGeneral 一般向けならtrue、アダルト向けならfalse
     * @param forceLaunchWebView ブラウザを使わずWebViewで開く場合true
     */
    @JvmOverloads
    fun login(
        activity: Activity,
        authenticationType: AuthenticationType,
        isGeneral: Boolean,
        listener: DMMAuthListener,
        forceLaunchWebView: Boolean = false,
    ) {
        // Registered before the screen starts, replacing any listener still pending from an
        // earlier call.
        AuthActivityObserver.observe(listener)
        activity.startActivity(
            Intent(activity, AuthActivity::class.java)
                .putExtra(AuthActivity.KEY_AUTHENTICATION_REQUEST, AuthenticationRequest(authenticationType, isGeneral))
                .putExtra(AuthActivity.KEY_FORCE_LAUNCH_WEB_VIEW, forceLaunchWebView)
        )
    }

    /**
     * 保存済みのアクセストークンをサーバーで無効化し、トークンとCookieを消す
     */
    fun logout() {
        val storage = ServiceLocator.provideTokenStorage(context)
        val token = storage.accessToken
        val config = ConfigService.getConfig()
        ServiceLocator.executor.execute {
            // With no stored token the request is skipped, but the token and cookies are still
            // cleared.
            if (token != null) try {
                AccountsApi.post(AccountsApi.REVOKE_URL, AccountsApi.jsonOf("token" to token), AccountsApi.clientAuthorization(config))
                    .parse(DMMOpenAPIEmptyResponse.serializer())
            } catch (e: IOException) {
                // 届かなくてもトークンとCookieは消す
            }
            // Runs once the request ends, whether it was answered, refused or threw IOException. A
            // non-200 answer parses to null and is ignored.
            ServiceLocator.runOnMain {
                storage.accessToken = null
                CookieManager.getInstance().run {
                    removeAllCookies(null)
                    flush()
                }
            }
        }
    }

    /**
     * 認可コードからアクセストークンを発行して保存する(resumeログインの画面が受け取った`dmm_auth_code`を渡す)
     */
    fun issueAccessToken(code: String, listener: TokenEventListener) {
        ServiceLocator.provideTokenService(context).issueAccessToken(code, listener)
    }
}

/**
 * ログイン結果の通知先
 */
interface DMMAuthListener {
    fun onSuccess(accessToken: String)
    fun onFailure(error: HttpError)
    fun onCancel(reason: TokenEventCancelReason)
}
