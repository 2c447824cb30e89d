/*
 * Receives the stages of SessionService.obtainSession: start, the session ID, an error answer, or
 * a cancel for a missing token or failed connection.
 */
package com.galratix.android.lib.auth.listener

import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.SessionID

/**
 * セッション取得の通知先(UIスレッドで呼ばれる)
 */
interface SessionEventListener {
    fun onStartSession()
    fun onCompleteSession(result: SessionID)
    fun onFailedSession(error: HttpError)
    fun onCancelSessions(reason: SessionEventCancelReason)
}

/**
 * セッション取得が中断された理由
 */
enum class SessionEventCancelReason {
    NO_ACCESS_TOKEN,
    NETWORK_INTERRUPT,
}
