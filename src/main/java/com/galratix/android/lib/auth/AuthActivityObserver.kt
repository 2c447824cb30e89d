/*
 * Holds the single pending login listener that DMMAuthSDK.login registers, and each observe
 * replaces the previous one. Each notify method calls the listener, if there is one, and then
 * clears it, so a result reaches a listener at most once and later notifies do nothing. cancel
 * drops the listener without calling it.
 */
package com.galratix.android.lib.auth

import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.model.HttpError

/**
 * ログイン結果を呼び出し元のリスナーへ渡す。通知するとリスナーは外れる
 */
internal object AuthActivityObserver {
    private var listener: DMMAuthListener? = null

    fun observe(listener: DMMAuthListener) {
        this.listener = listener
    }

    fun cancel() {
        listener = null
    }

    fun hasObserver(): Boolean = listener != null

    fun notifySuccess(accessToken: String) {
        listener?.onSuccess(accessToken)
        listener = null
    }

    fun notifyFailure(error: HttpError) {
        listener?.onFailure(error)
        listener = null
    }

    fun notifyCancel(reason: TokenEventCancelReason) {
        listener?.onCancel(reason)
        listener = null
    }
}
