/*
 * Drives the account library from start to finish under Robolectric. One test logs in, closes the
 * account through InactivateAccountActivity, logs in again and logs out, printing each result. The
 * test class is the listener for both login and close-account results, and every callback goes
 * through report, which sets the shared done flag that logIn waits on. Screens are not launched by
 * the system here, so open takes the intent the app last asked to start and builds that activity
 * itself. waitUntil keeps idling the main looper, because the library posts its results there from
 * worker threads.
 */
package com.galratix.android.lib.auth.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import com.galratix.android.lib.auth.*
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.model.*
import com.galratix.android.lib.auth.service.ConfigService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** An app logs in, closes the account, logs in again and logs out against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AuthExample : DMMAuthListener, InactivateAccountListener {
    private lateinit var app: Activity
    /**
     * Set by any listener callback and cleared by open, so the wait in logIn only sees a callback
     * that arrives after that login screen was opened.
     */
    private var done = false

    override fun onSuccess(accessToken: String) = report("login: success $accessToken")
    override fun onFailure(error: HttpError) = report("login: failure $error")
    override fun onCancel(reason: TokenEventCancelReason) = report("login: cancel $reason")
    override fun onSuccess() = report("close account: success")
    override fun onFailure(error: InactivateError) = report("close account: failure $error")
    override fun onCancel(reason: InactivateCancelReason) = report("close account: cancel $reason")

    @Test
    fun run() {
        StubServer.start()
        StubServer.reset()
        app = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConfigService.setConfig(Config("app", "secret", "galratixauth://auth", app.packageName, "Resume"))
        logIn("code-1")

        InactivateAccountObserver.observe(this)
        app.startActivity(Intent(app, InactivateAccountActivity::class.java).putExtra(InactivateAccountActivity.KEY_IS_GENERAL, true))
        val page = open(R.id.web_view)
        waitUntil { page.url != null }
        println("close account: page ${page.url}, cookie ${CookieManager.getInstance().getCookie(page.url)}")
        // the user confirms; the page completes
        page.webViewClient.doUpdateVisitedHistory(page, "${page.url}complete", false)
        waitUntil { CookieManager.getInstance().getCookie(page.url) == null }

        logIn("code-2")
        DMMAuthSDK(app).logout()
        waitUntil { "code-2" in StubServer.lastCall("/api/token/revoke")?.body.orEmpty() }
        println("logout: revoked ${StubServer.lastCall("/api/token/revoke").body}")
    }

    private fun logIn(code: String) {
        DMMAuthSDK(app).login(app, AuthenticationType.LOGIN, true, this)
        val page = open(R.id.auth_web_view)
        println("login: page ${page.url}")
        // the user signs in: the page redirects with a code
        page.webViewClient.shouldOverrideUrlLoading(page, "galratixauth://auth?code=$code")
        waitUntil { done }
    }

    /** Starts the asked-for screen, as the system would. */
    private fun open(webViewId: Int): WebView {
        done = false
        val intent = shadowOf(app).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get().findViewById(webViewId)
    }

    private fun report(text: String) = println(text).also { done = true }

    private fun waitUntil(condition: () -> Boolean) {
        // At most 500 rounds of 20 ms sleep, about ten seconds plus idling time, before error
        // throws IllegalStateException.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        error("timed out")
    }
}
