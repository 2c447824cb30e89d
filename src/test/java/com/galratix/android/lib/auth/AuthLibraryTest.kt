/*
 * Robolectric tests that drive the auth library end to end against StubServer. They cover login
 * through the in-app WebView, the browser or Custom Tabs, the deep-link entry points, token issue
 * and revoke on logout, and account inactivation. The test class is itself both listeners, so
 * every outcome (token string, error or cancel reason) lands in one results queue that awaitResult
 * drains oldest first. Helpers register the observer before building activities, fake page
 * navigation by calling the WebView client directly, and poll the main looper until asynchronous
 * work ends.
 */
package com.galratix.android.lib.auth

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.galratix.android.lib.auth.AuthenticationType.LOGIN
import com.galratix.android.lib.auth.AuthenticationType.REGISTER
import com.galratix.android.lib.auth.api.AccountsApi
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.listener.TokenEventListener
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.InactivateError
import com.galratix.android.lib.auth.service.ConfigService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * The path and URL-encoded query of the sign-in page for client test-app with the configured
 * redirect URI. Tests prefix it with a host and append parts parameters where the page variant
 * differs.
 */
private const val LOGIN_QUERY = "/app/login?client_id=test-app&redirect_uri=galratixauth%3A%2F%2Fauth&response_type=code"
private const val INACTIVATE_URL = "https://accounts.service.example/settings/inactivate/"

@RunWith(RobolectricTestRunner::class)
class AuthLibraryTest : DMMAuthListener, InactivateAccountListener {
    private val app get() = RuntimeEnvironment.getApplication()
    private val storage get() = ServiceLocator.provideTokenStorage(app)
    private lateinit var host: Activity
    private val results = mutableListOf<Any>()

    override fun onSuccess(accessToken: String) { results += accessToken }
    override fun onFailure(error: HttpError) { results += error }
    override fun onCancel(reason: TokenEventCancelReason) { results += reason }
    override fun onSuccess() { results += "inactivated" }
    override fun onFailure(error: InactivateError) { results += error }
    override fun onCancel(reason: InactivateCancelReason) { results += reason }

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // Sets the default config with no session sharing; tests that need sharing call configure
        // again before starting a login.
        configure()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun webViewLoginLoadsRegisterPageAndIssuesTokenFromTheRedirectCode() {
        // Session sharing is on, yet the register login with isGeneral = false still loads in the
        // WebView. The host becomes the adult accounts domain, REGISTER adds parts=regist and the
        // night qualifier adds parts=darkmode.
        configure(sessionSharing = true)
        RuntimeEnvironment.setQualifiers("+night")
        val auth = startLogin(REGISTER, isGeneral = false).get()
        assertEquals(
            "https://accounts.service-adult.example$LOGIN_QUERY&parts=regist&parts=darkmode",
            shadowOf(auth.findViewById<WebView>(R.id.auth_web_view)).lastLoadedUrl,
        )
        val token = redirect("c1", auth) as String
        assertTrue(token.startsWith("at-c1-"))
        assertEquals(token, storage.accessToken)
        assertEquals(
            """{"grant_type":"authorization_code","code":"c1","redirect_uri":"galratixauth://auth"}""",
            StubServer.lastCall("/api/token").body,
        )
        assertTrue(auth.isFinishing)
    }

    @Test
    fun loginCancelsAndFailuresReachTheListener() {
        startLogin().get().onBackPressed()
        assertEquals(TokenEventCancelReason.USER_OPERATION, awaitResult())
        // An empty code is refused by the server. The failure arrives as an HttpError with status
        // 400 and error code invalid_grant, not as a cancel.
        val error = redirect("") as HttpError
        assertEquals(400, error.status)
        assertEquals("invalid_grant", error.errorCode)
        // An intent with no data gives REQUEST_IS_NULL, and a redirect-scheme URI with an
        // unexpected host gives UNKNOWN_HOST.
        start(Intent())
        assertEquals(TokenEventCancelReason.REQUEST_IS_NULL, awaitResult())
        start(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://elsewhere")))
        assertEquals(TokenEventCancelReason.UNKNOWN_HOST, awaitResult())
        // Clears ConfigService's static config by reflection so that login finds no redirect URI.
        // It comes last in this test because only the next setUp restores the config.
        ConfigService::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
        val auth = startLogin().get()
        assertEquals(TokenEventCancelReason.NO_REDIRECT_URI, awaitResult())
        assertTrue(auth.isFinishing)
    }

    @Test
    fun continueLinkLoadsOnlyAccountsPages() {
        // A continue link needs a path parameter. Without one the cancel is NO_REDIRECT_PATH, and
        // a path outside the accounts host is refused as UNKNOWN_HOST.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://authsdk-continue")))
        assertEquals(TokenEventCancelReason.NO_REDIRECT_PATH, awaitResult())
        start(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://authsdk-continue?path=https%3A%2F%2Fother.example%2F")))
        assertEquals(TokenEventCancelReason.UNKNOWN_HOST, awaitResult())
        val page = "https://accounts.service.example/app/login?client_id=test-app"
        val auth = start(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://authsdk-continue?path=" + Uri.encode(page)))).get()
        assertEquals(page, shadowOf(auth.findViewById<WebView>(R.id.auth_web_view)).lastLoadedUrl)
    }

    @Test
    fun resumeLoginHandsTheCodeToTheAppsScreenWhichIssuesTheToken() {
        // Opening the redirect link with a code outside any login starts the configured resume
        // screen instead of issuing the token in place.
        val resume = shadowOf(start(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://auth?code=c7"))).get()).nextStartedActivity
        assertEquals(ComponentName(app, ResumeScreen::class.java), resume.component)
        Robolectric.buildActivity(ResumeScreen::class.java, resume).setup()
        // ResumeScreen, not this class, is the listener here, so the test polls storage for the
        // token.
        waitUntil { storage.accessToken != null }
        val token = storage.accessToken!!
        assertTrue(token.startsWith("at-c7-"))
        DMMAuthSDK(app).logout()
        waitUntil { storage.accessToken == null }
        assertEquals("""{"token":"$token"}""", StubServer.lastCall("/api/token/revoke").body)
    }

    @Test
    fun sessionSharingOpensBrowserOrCustomTabsAndTakesTheDeepLinkBack() {
        configure(sessionSharing = true)
        // With session sharing on and no Custom Tabs provider installed, login starts a plain VIEW
        // intent for the general accounts host.
        val auth = startLogin()
        val browser = shadowOf(auth.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://accounts.service.example$LOGIN_QUERY", browser.dataString)
        // The browser returns through a new intent on the same auth activity. A code yields a
        // token, and error=access_denied counts as the user cancelling.
        auth.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://auth?code=c3")))
        assertTrue((awaitResult() as String).startsWith("at-c3-"))
        startLogin().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://auth?error=access_denied")))
        assertEquals(TokenEventCancelReason.USER_OPERATION, awaitResult())

        // Registers one package that offers both an https VIEW activity and a Custom Tabs service.
        // The next login then targets that package and carries a session extra.
        val packages = shadowOf(app.packageManager)
        val main = ComponentName("com.example.browser", "Main")
        packages.addActivityIfNotPresent(main)
        packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        val tabs = ComponentName("com.example.browser", "Tabs")
        packages.addServiceIfNotPresent(tabs)
        packages.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val customTabs = shadowOf(startLogin().get()).nextStartedActivity
        assertEquals("com.example.browser", customTabs.`package`)
        assertTrue(customTabs.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun logoutRevokesTokenAndClearsTokenAndCookies() {
        val token = redirect("c4")
        // Plants a session cookie so the test can check that logout removes it as well as revoking
        // the token.
        CookieManager.getInstance().setCookie(AccountsApi.BASE_URL, "${AccountsApi.SESSION_COOKIE}=s1")
        DMMAuthSDK(app).logout()
        waitUntil { storage.accessToken == null }
        assertEquals("""{"token":"$token"}""", StubServer.lastCall("/api/token/revoke").body)
        assertNull(CookieManager.getInstance().getCookie(AccountsApi.BASE_URL))
    }

    @Test
    fun inactivateLoadsPageWithSessionThenCompletesOrCancels() {
        val token = redirect("c5")
        var webView = inactivatePage()
        // The page loads only after the session API turns the access token into a session cookie
        // for the inactivate URL.
        assertEquals("""{"access_token":"$token"}""", StubServer.lastCall("/api/session").body)
        assertTrue(CookieManager.getInstance().getCookie(INACTIVATE_URL).contains("${AccountsApi.SESSION_COOKIE}=sess-"))
        // A load error on a subresource, not the main frame. Because awaitResult takes the oldest
        // entry, the "inactivated" result that follows proves this error added no result.
        webView.webViewClient.onReceivedError(webView, image, object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "not found"
        })
        webView.webViewClient.doUpdateVisitedHistory(webView, INACTIVATE_URL + "complete", false)
        assertEquals("inactivated", awaitResult())
        waitUntil { storage.accessToken == null }

        redirect("c6")
        webView = inactivatePage()
        shadowOf(app).checkActivities(true)
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "otherapp://open"))
        webView.webViewClient.doUpdateVisitedHistory(webView, INACTIVATE_URL + "cancel", false)
        assertEquals(InactivateCancelReason.USER_OPERATION, awaitResult())
    }

    @Test
    fun inactivateWithoutTokenCancelsAndRefusedSessionFails() {
        startInactivate()
        assertEquals(InactivateCancelReason.NO_ACCESS_TOKEN, awaitResult())
        // A token the server never issued makes the session request fail with 401, reported as
        // SessionError rather than as a cancel.
        storage.accessToken = "never-issued"
        startInactivate()
        assertEquals(401, (awaitResult() as InactivateError.SessionError).error.status)
    }

    private fun configure(sessionSharing: Boolean = false) = ConfigService.setConfig(
        Config("test-app", "test-secret", "galratixauth://auth", app.packageName, ResumeScreen::class.java.name, sessionSharing)
    )

    /**
     * Registers this class as the observer before AuthActivity is built, so outcomes from its
     * onCreate already reach results.
     */
    private fun start(intent: Intent) = AuthActivityObserver.observe(this).let {
        Robolectric.buildActivity(AuthActivity::class.java, intent).setup()
    }

    /**
     * login only starts an activity from host; the intent it started is then built as a real
     * AuthActivity.
     */
    private fun startLogin(type: AuthenticationType = LOGIN, isGeneral: Boolean = true) =
        DMMAuthSDK(host).login(host, type, isGeneral, this).let { start(shadowOf(host).nextStartedActivity) }

    /** The sign-in page redirecting to the app with [code]; the listener's answer. */
    private fun redirect(code: String, auth: Activity = startLogin().get()): Any {
        val webView = auth.findViewById<WebView>(R.id.auth_web_view)
        webView.webViewClient.shouldOverrideUrlLoading(webView, "galratixauth://auth?code=$code")
        return awaitResult()
    }

    private fun startInactivate(): Activity {
        InactivateAccountObserver.observe(this)
        val intent = Intent().putExtra(InactivateAccountActivity.KEY_IS_GENERAL, true)
        return Robolectric.buildActivity(InactivateAccountActivity::class.java, intent).setup().get()
    }

    private fun inactivatePage(): WebView {
        val webView = startInactivate().findViewById<WebView>(R.id.web_view)
        waitUntil { shadowOf(webView).lastLoadedUrl == INACTIVATE_URL }
        return webView
    }

    /** An image of the page, which fails to load. */
    private val image = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(INACTIVATE_URL + "logo.png")
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun awaitResult(): Any {
        waitUntil { results.isNotEmpty() }
        return results.removeAt(0)
    }

    /**
     * Each of up to 500 rounds runs pending main-looper tasks, checks the condition, then sleeps
     * 20 ms. That gives about 500 × 20 ms = 10 s of sleep before the test fails.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        error("no answer within 10 s")
    }
}

/** The app's resume-login screen: trades the `dmm_auth_code` it is handed for a token. */
class ResumeScreen : Activity(), TokenEventListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes a missing dmm_auth_code extra fail at once, and every token outcome
        // finishes the screen.
        DMMAuthSDK(this).issueAccessToken(intent.getStringExtra("dmm_auth_code")!!, this)
    }

    override fun onStartPublishToken() {}
    override fun onCompleteLogin(accessToken: String) = finish()
    override fun onFailedLogin(error: HttpError) = finish()
    override fun onCancelLogin(reason: TokenEventCancelReason) = finish()
}
