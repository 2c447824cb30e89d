package com.galratix.android.lib.auth

import com.galratix.android.lib.auth.listener.SessionEventCancelReason
import com.galratix.android.lib.auth.model.InactivateError

/**
 * Listener of the inactivate account result
 */
interface InactivateAccountListener {
    fun onSuccess()
    fun onFailure(error: InactivateError)
    fun onCancel(reason: InactivateCancelReason)
}

/**
 * Why the inactivation ended without completing
 */
enum class InactivateCancelReason {
    /** closed by the user */
    USER_OPERATION,
    /** no access token is stored (not logged in) */
    NO_ACCESS_TOKEN,
    /** the session request did not reach the server */
    NETWORK_INTERRUPT,
}

fun SessionEventCancelReason.toInactivateCancelReason(): InactivateCancelReason = when (this) {
    SessionEventCancelReason.NO_ACCESS_TOKEN -> InactivateCancelReason.NO_ACCESS_TOKEN
    SessionEventCancelReason.NETWORK_INTERRUPT -> InactivateCancelReason.NETWORK_INTERRUPT
}
