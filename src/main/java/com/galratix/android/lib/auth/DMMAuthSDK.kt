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
    private val context: Context = context.applicationContext

    /**
     * ログイン画面を開く。結果は[listener]に通知される
     * @param activity 呼び出し元のActivity
     * @param authenticationType ログインか会員登録か
     * @param isGeneral 一般向けドメインならtrue、アダルト向けならfalse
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
        AuthActivityObserver.observe(listener)
        activity.startActivity(
            Intent(activity, AuthActivity::class.java)
                .putExtra(AuthActivity.KEY_AUTHENTICATION_REQUEST, AuthenticationRequest(authenticationType, isGeneral))
                .putExtra(AuthActivity.KEY_FORCE_LAUNCH_WEB_VIEW, forceLaunchWebView)
        )
    }

    /**
     * 保存済みのアクセストークンをサーバーで無効化し、トークンとCookieを消す
     * @param listener 完了時にUIスレッドで呼ばれる(無効化できたか)
     */
    @JvmOverloads
    fun logout(listener: LogoutListener? = null) {
        val storage = ServiceLocator.provideTokenStorage(context)
        val token = storage.accessToken
        val config = ConfigService.getConfig()
        ServiceLocator.executor.execute {
            val revoked = token != null && try {
                AccountsApi.post(AccountsApi.REVOKE_URL, AccountsApi.jsonOf("token" to token), AccountsApi.clientAuthorization(config))
                    .parse(DMMOpenAPIEmptyResponse.serializer()) != null
            } catch (e: IOException) {
                false
            }
            ServiceLocator.runOnMain {
                storage.accessToken = null
                CookieManager.getInstance().run {
                    removeAllCookies(null)
                    flush()
                }
                listener?.onLogout(revoked)
            }
        }
    }

    internal fun issueAccessToken(code: String, listener: TokenEventListener) {
        ServiceLocator.provideTokenService(context).issueAccessToken(code, listener)
    }

    /** ログアウト完了の通知先 */
    fun interface LogoutListener {
        fun onLogout(revoked: Boolean)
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
