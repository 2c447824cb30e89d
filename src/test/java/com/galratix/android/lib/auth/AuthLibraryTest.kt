package com.galratix.android.lib.auth

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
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
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class AuthLibraryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var host: Activity
    private val results = mutableListOf<Any>()
    private val authListener = object : DMMAuthListener {
        override fun onSuccess(accessToken: String) { results += accessToken }
        override fun onFailure(error: HttpError) { results += error }
        override fun onCancel(reason: TokenEventCancelReason) { results += reason }
    }
    private val tokenListener = object : TokenEventListener {
        override fun onStartPublishToken() = Unit
        override fun onCompleteLogin(accessToken: String) { results += accessToken }
        override fun onFailedLogin(error: HttpError) { results += error }
        override fun onCancelLogin(reason: TokenEventCancelReason) { results += reason }
    }
    private val inactivateListener = object : InactivateAccountListener {
        override fun onSuccess() { results += "inactivated" }
        override fun onFailure(error: InactivateError) { results += error }
        override fun onCancel(reason: InactivateCancelReason) { results += reason }
    }

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        configure(sessionSharing = false)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun generateUrlReadsTypeNightModeAndDomain() {
        val register = Uri.parse(generateUrl(REGISTER, true, true))
        assertEquals("https://accounts.service.example/app/login", register.buildUpon().clearQuery().toString())
        assertEquals(listOf("regist", "darkmode"), register.getQueryParameters("parts"))
        assertEquals("galratixauth://auth", register.getQueryParameter("redirect_uri"))
        assertEquals("test-app", register.getQueryParameter("client_id"))
        val adult = Uri.parse(generateUrl(LOGIN, false, false))
        assertEquals("accounts.service-adult.example", adult.host)
        assertEquals(emptyList<String>(), adult.getQueryParameters("parts"))
        assertFalse(isNightMode(app))
        RuntimeEnvironment.setQualifiers("+night")
        assertTrue(isNightMode(app))
    }

    @Test
    fun webViewLoginIssuesTokenFromTheRedirectCode() {
        val auth = startLogin(isGeneral = false)
        val webView = auth.findViewById<WebView>(R.id.auth_web_view)
        assertEquals(generateUrl(LOGIN, false, false), shadowOf(webView).lastLoadedUrl)
        webView.webViewClient.shouldOverrideUrlLoading(webView, "galratixauth://auth?code=c1")
        val token = awaitResult() as String
        assertTrue(token.startsWith("at-c1-"))
        assertEquals(token, ServiceLocator.provideTokenStorage(app).accessToken)
        assertEquals(
            """{"grant_type":"authorization_code","code":"c1","redirect_uri":"galratixauth://auth"}""",
            StubServer.lastCall("/api/token").body,
        )
        assertTrue(auth.isFinishing)
    }

    @Test
    fun loginCancelsAndFailuresReachTheListener() {
        startLogin().onBackPressed()
        assertEquals(TokenEventCancelReason.USER_OPERATION, awaitResult())

        val webView = startLogin().findViewById<WebView>(R.id.auth_web_view)
        webView.webViewClient.shouldOverrideUrlLoading(webView, "galratixauth://auth?code=")
        val error = awaitResult() as HttpError
        assertEquals(400, error.status)
        assertEquals("invalid_grant", error.errorCode)

        AuthActivityObserver.observe(authListener)
        Robolectric.buildActivity(AuthActivity::class.java, Intent()).setup()
        assertEquals(TokenEventCancelReason.REQUEST_IS_NULL, awaitResult())

        AuthActivityObserver.observe(authListener)
        val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://elsewhere?code=c2"))
        Robolectric.buildActivity(AuthActivity::class.java, deepLink).setup()
        assertEquals(TokenEventCancelReason.UNKNOWN_HOST, awaitResult())
    }

    @Test
    fun sessionSharingOpensBrowserOrCustomTabsAndTakesTheDeepLinkBack() {
        configure(sessionSharing = true)
        DMMAuthSDK(host).login(host, LOGIN, true, authListener)
        val controller = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val browser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(generateUrl(LOGIN, true, false), browser.dataString)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("galratixauth://auth?code=c3")))
        assertTrue((awaitResult() as String).startsWith("at-c3-"))

        val packages = shadowOf(app.packageManager)
        val main = ComponentName("com.example.browser", "com.example.browser.Main")
        packages.addActivityIfNotPresent(main)
        packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val tabs = ComponentName("com.example.browser", "com.example.browser.Tabs")
        packages.addServiceIfNotPresent(tabs)
        packages.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val customTabs = shadowOf(startLogin()).nextStartedActivity
        assertEquals("com.example.browser", customTabs.`package`)
        assertTrue(customTabs.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun logoutRevokesTokenAndClearsTokenAndCookies() {
        val token = issueToken("c4")
        CookieManager.getInstance().setCookie(AccountsApi.BASE_URL, "${AccountsApi.SESSION_COOKIE}=s1")
        var revoked: Boolean? = null
        DMMAuthSDK(app).logout { revoked = it }
        waitUntil { revoked != null }
        assertEquals(true, revoked)
        assertEquals("""{"token":"$token"}""", StubServer.lastCall("/api/token/revoke").body)
        assertNull(ServiceLocator.provideTokenStorage(app).accessToken)
        assertNull(CookieManager.getInstance().getCookie(AccountsApi.BASE_URL))
    }

    @Test
    fun inactivateLoadsPageWithSessionThenCompletesOrCancels() {
        val token = issueToken("c5")
        var webView = inactivatePage()
        assertEquals("""{"access_token":"$token"}""", StubServer.lastCall("/api/session").body)
        assertTrue(CookieManager.getInstance().getCookie(INACTIVATE_URL).contains("${AccountsApi.SESSION_COOKIE}=sess-"))
        webView.webViewClient.doUpdateVisitedHistory(webView, INACTIVATE_URL + "complete", false)
        assertEquals("inactivated", awaitResult())
        waitUntil { StubServer.lastCall("/api/token/revoke") != null }
        waitUntil { ServiceLocator.provideTokenStorage(app).accessToken == null }

        issueToken("c6")
        webView = inactivatePage()
        webView.webViewClient.doUpdateVisitedHistory(webView, INACTIVATE_URL + "cancel", false)
        assertEquals(InactivateCancelReason.USER_OPERATION, awaitResult())
    }

    @Test
    fun inactivateWithoutTokenCancelsAndRefusedSessionFails() {
        startInactivate()
        assertEquals(InactivateCancelReason.NO_ACCESS_TOKEN, awaitResult())

        ServiceLocator.provideTokenStorage(app).accessToken = "never-issued"
        startInactivate()
        assertEquals(401, (awaitResult() as InactivateError.SessionError).error.status)
    }

    private fun configure(sessionSharing: Boolean) = ConfigService.setConfig(
        Config("test-app", "test-secret", "galratixauth://auth", "com.example.app", "com.example.app.Resume", sessionSharing)
    )

    private fun startLogin(isGeneral: Boolean = true): Activity {
        DMMAuthSDK(host).login(host, LOGIN, isGeneral, authListener)
        return Robolectric.buildActivity(AuthActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun issueToken(code: String): String {
        ServiceLocator.provideTokenService(app).issueAccessToken(code, tokenListener)
        return awaitResult() as String
    }

    private fun startInactivate(): Activity {
        InactivateAccountObserver.observe(inactivateListener)
        val intent = Intent().putExtra(InactivateAccountActivity.KEY_IS_GENERAL, true)
        return Robolectric.buildActivity(InactivateAccountActivity::class.java, intent).setup().get()
    }

    private fun inactivatePage(): WebView {
        val webView = startInactivate().findViewById<WebView>(R.id.web_view)
        waitUntil { shadowOf(webView).lastLoadedUrl == INACTIVATE_URL }
        return webView
    }

    private fun awaitResult(): Any {
        waitUntil { results.isNotEmpty() }
        return results.removeAt(0)
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "no answer within 10 s" }
            Thread.sleep(20)
        }
    }

    private companion object {
        const val INACTIVATE_URL = "https://accounts.service.example/settings/inactivate/"
    }
}
