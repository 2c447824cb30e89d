/*
 * Exchanges an authorization code for an access token and stores it. issueAccessToken builds an
 * authorization-code request with the configured redirect URI and signals start on the calling
 * thread. It then posts the request with client credentials on the shared executor and reports the
 * outcome on the main thread. TokenStorage keeps the token in private shared preferences.
 */
package com.galratix.android.lib.auth.service

import android.content.Context
import com.galratix.android.lib.auth.ServiceLocator
import com.galratix.android.lib.auth.api.AccountsApi
import com.galratix.android.lib.auth.api.json.TokenRequest
import com.galratix.android.lib.auth.api.json.TokenResponse
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.listener.TokenEventListener
import java.io.IOException

/**
 * 認可コードからアクセストークンを発行して保存する
 */
internal class TokenService(private val storage: TokenStorage) {
    fun issueAccessToken(code: String, listener: TokenEventListener) {
        val config = ConfigService.getConfig()
        val request: TokenRequest = TokenRequest.AuthorizationCode(code = code, redirectUri = config.redirectUri)
        listener.onStartPublishToken()
        ServiceLocator.executor.execute {
            val answer = try {
                AccountsApi.post(
                    AccountsApi.TOKEN_URL,
                    AccountsApi.json.encodeToString(TokenRequest.serializer(), request),
                    AccountsApi.clientAuthorization(config),
                )
            } catch (e: IOException) {
                null
            }
            val token = answer?.parse(TokenResponse.serializer())?.body?.accessToken
            // Saved on the worker thread before the result is posted, so storage already returns
            // the token when onCompleteLogin runs.
            token?.let { storage.accessToken = it }
            ServiceLocator.runOnMain {
                when {
                    // IOException gives NETWORK_INTERRUPT. An answer without a token, such as a
                    // 400, gives onFailedLogin with its HttpError.
                    answer == null -> listener.onCancelLogin(TokenEventCancelReason.NETWORK_INTERRUPT)
                    token == null -> listener.onFailedLogin(answer.toHttpError())
                    else -> listener.onCompleteLogin(token)
                }
            }
        }
    }
}

/**
 * アクセストークンの保存先
 */
internal class TokenStorage(context: Context) {
    private val preferences = context.getSharedPreferences("com.galratix.android.lib.auth.token", Context.MODE_PRIVATE)

    /** nullを入れると消える */
    var accessToken: String?
        get() = preferences.getString("access_token", null)
        set(value) = preferences.edit().putString("access_token", value).apply()
}
