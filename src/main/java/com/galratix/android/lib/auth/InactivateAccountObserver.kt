/*
 * Holds at most one InactivateAccountListener and passes it one outcome of the inactivation flow.
 * observe stores a listener only when none is set, so a second observer is ignored while one is
 * pending. Each notify method calls the current listener, if any, and then clears it.
 */
package com.galratix.android.lib.auth

import com.galratix.android.lib.auth.model.InactivateError

/**
 * An observer of inactivate account request
 */
object InactivateAccountObserver {
    private var listener: InactivateAccountListener? = null

    val hasObserver: Boolean
        get() = listener != null

    /**
     * Observe the inactivate account listener
     * @param listener inactivate account listener
     */
    fun observe(listener: InactivateAccountListener) {
        if (this.listener == null) {
            this.listener = listener
        }
    }

    fun notifySuccess() {
        listener?.onSuccess()
        listener = null
    }

    fun notifyFailure(inactivateError: InactivateError) {
        listener?.onFailure(inactivateError)
        listener = null
    }

    fun notifyCancel(reason: InactivateCancelReason) {
        listener?.onCancel(reason)
        listener = null
    }
}
