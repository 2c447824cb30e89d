package com.galratix.android.lib.auth.model

import android.webkit.WebResourceError

/**
 * Why the inactivation failed
 */
sealed class InactivateError {
    /** the page failed to load */
    data class WebViewError(val error: WebResourceError) : InactivateError()

    /** the session request was answered with an error */
    data class SessionError(val error: HttpError) : InactivateError()
}
