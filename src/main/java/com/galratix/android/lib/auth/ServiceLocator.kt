/*
 * Creates the library's services and holds the shared background executor. Each provide call
 * builds new objects, but every TokenStorage opens the same preferences file, so the token and
 * session services see the same token. The executor's daemon threads make the network calls, and
 * runOnMain posts results back to the main looper.
 */
package com.galratix.android.lib.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galratix.android.lib.auth.service.CookieService
import com.galratix.android.lib.auth.service.SessionService
import com.galratix.android.lib.auth.service.TokenService
import com.galratix.android.lib.auth.service.TokenStorage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ServiceLocator {
    /** 通信用のスレッド */
    val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "auth-sdk").apply { isDaemon = true } }

    fun runOnMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun provideTokenStorage(context: Context) = TokenStorage(context.applicationContext)

    fun provideTokenService(context: Context) = TokenService(provideTokenStorage(context))

    fun provideSessionService(context: Context) = SessionService(provideTokenStorage(context))

    @Suppress("UNUSED_PARAMETER")
    fun provideCookieService(context: Context) = CookieService()
}
