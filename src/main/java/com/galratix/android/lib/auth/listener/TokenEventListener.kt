/*
 * Declares the callbacks for issuing an access token and the reasons a login can end without one.
 * TokenService and AuthWebViewClient report through TokenEventListener, and AuthWebViewListener
 * adds the login WebView's page-load events.
 */
package com.galratix.android.lib.auth.listener

import com.galratix.android.lib.auth.model.HttpError

/**
 * アクセストークン発行の通知先(UIスレッドで呼ばれる)
 */
interface TokenEventListener {
    fun onStartPublishToken()
    fun onCompleteLogin(accessToken: String)
    fun onFailedLogin(error: HttpError)
    fun onCancelLogin(reason: TokenEventCancelReason)
}

/**
 * ログイン画面(WebView)の通知先
 */
interface AuthWebViewListener : TokenEventListener {
    fun onWebViewLoadStart(url: String)
    fun onWebViewLoadSuccess(url: String)
    fun onWebViewLoadFail(errorCode: Int, description: String, failingUrl: String)
}

/**
 * ログインが中断された理由
 */
enum class TokenEventCancelReason {
    USER_OPERATION,
    NETWORK_INTERRUPT,
    REQUEST_IS_NULL,
    /** 知らないホストへのディープリンク */
    UNKNOWN_HOST,
    NO_REDIRECT_URI,
    /** 続きのページのパスがない */
    NO_REDIRECT_PATH,
}
