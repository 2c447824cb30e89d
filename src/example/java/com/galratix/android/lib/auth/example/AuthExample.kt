package com.galratix.android.lib.auth.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.galratix.android.lib.auth.AuthenticationType
import com.galratix.android.lib.auth.Config
import com.galratix.android.lib.auth.DMMAuthListener
import com.galratix.android.lib.auth.DMMAuthSDK
import com.galratix.android.lib.auth.InactivateAccountActivity
import com.galratix.android.lib.auth.InactivateAccountListener
import com.galratix.android.lib.auth.InactivateAccountObserver
import com.galratix.android.lib.auth.InactivateCancelReason
import com.galratix.android.lib.auth.R
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.InactivateError
import com.galratix.android.lib.auth.service.ConfigService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * An app using the account library: logs in, logs out, logs in again and closes the account, against the
 * stand-in accounts server. The sign-in page and the account page are played by handing their navigations
 * to the screens' web view clients.
 */
@RunWith(RobolectricTestRunner::class)
class AuthExample {
    private var done = false

    @Test
    fun run() {
        StubServer.start()
        StubServer.reset()
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConfigService.setConfig(
            Config(
                clientId = "example-app",
                clientSecret = "example-secret",
                redirectUri = "galratixauth://auth",
                appPackageName = app.packageName,
                resumeLoginClassName = Activity::class.java.name,
            )
        )
        val sdk = DMMAuthSDK(app)

        logIn(app, sdk, "code-1")

        done = false
        sdk.logout { revoked ->
            println("logout: token revoked at the server = $revoked")
            done = true
        }
        waitUntilDone()
        StubServer.reset()

        logIn(app, sdk, "code-2")

        done = false
        InactivateAccountObserver.observe(object : InactivateAccountListener {
            override fun onSuccess() = report("close account: success")
            override fun onFailure(error: InactivateError) = report("close account: failure $error")
            override fun onCancel(reason: InactivateCancelReason) = report("close account: cancel $reason")
        })
        app.startActivity(Intent(app, InactivateAccountActivity::class.java).putExtra(InactivateAccountActivity.KEY_IS_GENERAL, true))
        val screen = open(app)
        val webView = screen.findViewById<WebView>(R.id.web_view)
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        println("close account: page ${shadowOf(webView).lastLoadedUrl} with session cookie")
        // the user confirms on the page, which then shows the completion page
        webView.webViewClient.doUpdateVisitedHistory(webView, "https://accounts.service.example/settings/inactivate/complete", false)
        waitUntilDone()
        waitUntil { StubServer.lastCall("/api/token/revoke") != null }
        println("close account: logged out, revoke sent for ${StubServer.lastCall("/api/token/revoke").body}")
    }

    private fun logIn(app: Activity, sdk: DMMAuthSDK, code: String) {
        done = false
        sdk.login(app, AuthenticationType.LOGIN, true, object : DMMAuthListener {
            override fun onSuccess(accessToken: String) = report("login: success, access token $accessToken")
            override fun onFailure(error: HttpError) = report("login: failure $error")
            override fun onCancel(reason: TokenEventCancelReason) = report("login: cancel $reason")
        })
        val screen = open(app)
        val webView = screen.findViewById<WebView>(R.id.auth_web_view)
        println("login: page ${shadowOf(webView).lastLoadedUrl}")
        // the user signs in, the page redirects to the app's redirect URI with an authorization code
        webView.webViewClient.shouldOverrideUrlLoading(webView, "galratixauth://auth?code=$code")
        waitUntilDone()
    }

    /** Starts the screen the app asked for, as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun open(app: Activity): Activity {
        val intent = shadowOf(app).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        println("started ${type.simpleName}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun report(text: String) {
        println(text)
        done = true
    }

    private fun waitUntilDone() = waitUntil { done }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "no answer within 10 s" }
            Thread.sleep(20)
        }
    }
}
