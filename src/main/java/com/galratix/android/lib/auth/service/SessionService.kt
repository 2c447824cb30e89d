/*
 * Exchanges the stored access token for a web session ID. Without a token it cancels at once on
 * the calling thread and never calls onStartSession. Otherwise it posts the request on the shared
 * executor and reports the outcome on the main thread.
 */
package com.galratix.android.lib.auth.service

import com.galratix.android.lib.auth.ServiceLocator
import com.galratix.android.lib.auth.api.AccountsApi
import com.galratix.android.lib.auth.api.json.SessionResponse
import com.galratix.android.lib.auth.listener.SessionEventCancelReason
import com.galratix.android.lib.auth.listener.SessionEventListener
import java.io.IOException

/**
 * 保存済みのアクセストークンからWebのセッションを得る
 */
internal class SessionService(private val storage: TokenStorage) {
    fun obtainSession(listener: SessionEventListener) {
        val token = storage.accessToken ?: return listener.onCancelSessions(SessionEventCancelReason.NO_ACCESS_TOKEN)
        listener.onStartSession()
        ServiceLocator.executor.execute {
            val answer = try {
                AccountsApi.post(AccountsApi.SESSION_URL, AccountsApi.jsonOf("access_token" to token))
            } catch (e: IOException) {
                null
            }
            val session = answer?.parse(SessionResponse.serializer())?.body
            ServiceLocator.runOnMain {
                when {
                    // A null answer means post threw IOException. An answer that is not a 200 with
                    // a readable body becomes onFailedSession.
                    answer == null -> listener.onCancelSessions(SessionEventCancelReason.NETWORK_INTERRUPT)
                    session == null -> listener.onFailedSession(answer.toHttpError())
                    else -> listener.onCompleteSession(session)
                }
            }
        }
    }
}
