package com.galratix.android.lib.auth.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * ログイン画面を表示するWebView
 */
internal class AuthWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
