/*
 * Runs the login screen. onCreate reads the redirect host and the request extras, and the first
 * onResume picks where to show the login page: the in-app WebView, Custom Tabs or an external
 * browser. It records that choice in launchWebType. Redirects come back as deep links through
 * onNewIntent or a VIEW intent, and handleDeeplink routes them by host to token issuance, a
 * continued page or a cancel. Results go out through AuthActivityObserver as success, failure or
 * cancel, and then the task ends. The calledOnNewIntent, customTabOpened and browserOpened flags
 * persist across lifecycle callbacks so that a resume does not reopen or cancel while a redirect
 * is being handled.
 */
package com.galratix.android.lib.auth

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.galratix.android.lib.auth.listener.AuthWebViewListener
import com.galratix.android.lib.auth.listener.TokenEventCancelReason
import com.galratix.android.lib.auth.listener.TokenEventListener
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.service.ConfigService
import com.galratix.android.lib.auth.view.AuthWebView
import com.galratix.android.lib.auth.view.AuthWebViewClient
import com.google.android.material.appbar.MaterialToolbar
import kotlin.properties.Delegates

internal class AuthActivity : AppCompatActivity() {

    /** ログインに必要なパラメータや設定値をまとめたオブジェクト */
    private val config: Config
        get() = ConfigService.getConfig()

    /**
     * Created on first use; only the WebView client set up in launchWebView reads it.
     */
    private val dmmAuthSDK: DMMAuthSDK by lazy {
        DMMAuthSDK(this)
    }
    /** 処理状況を示すビュー */
    private lateinit var progress: ProgressBar
    /** タイトルバーのビュー */
    private lateinit var toolbar: MaterialToolbar
    /** WebViewのビュー */
    private lateinit var webView: AuthWebView

    /** ログイン処理種別 */
    private var authenticationType: AuthenticationType? = null
    /**
     * Assigned in onCreate from the request, and reading it earlier throws IllegalStateException.
     * onResume therefore checks authenticationType before it reads this field.
     */
    private var isGeneral by Delegates.notNull<Boolean>()
    /** ログイン画面の表示方法 */
    private var launchWebType = LaunchWebType.NONE
    /**
     * Comes from the KEY_FORCE_LAUNCH_WEB_VIEW extra and defaults to false. When the only option
     * would be an external browser, true sends the flow to the WebView instead.
     */
    private var forceLaunchWebView by Delegates.notNull<Boolean>()
    /** リダイレクトURIのホスト名 */
    private lateinit var uriHostAuth: String
    /**
     * Set just before a tab or browser is launched. A second launch attempt with no onNewIntent in
     * between ends the task instead of opening the page again. Both flags are reset in onDestroy.
     */
    private var customTabOpened = false
    private var browserOpened = false
    /**
     * True from onNewIntent until the next onResume consumes it, so that resume is not mistaken
     * for the user returning without finishing.
     */
    private var calledOnNewIntent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmm_auth_sdk)
        progress = findViewById(R.id.progress_bar)
        toolbar = findViewById(R.id.toolbar)
        webView = findViewById(R.id.auth_web_view)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            cancelByUser()
        }
        // The host of the configured redirect URI, which handleDeeplink compares against to
        // recognize the login callback. A NullPointerException while parsing is reported as
        // NO_REDIRECT_URI, and setup stops.
        uriHostAuth = try {
            Uri.parse(config.redirectUri).host.orEmpty()
        } catch (e: NullPointerException) {
            notifyCancelAndFinish(TokenEventCancelReason.NO_REDIRECT_URI, null)
            return
        }

        // Without a serializable request extra, setup stops here. authenticationType stays null,
        // so onResume cancels with REQUEST_IS_NULL before it reads the other fields.
        val request = intent.getSerializableExtra(KEY_AUTHENTICATION_REQUEST) as? AuthenticationRequest ?: return
        authenticationType = request.authenticationType
        isGeneral = request.isGeneral
        forceLaunchWebView = intent.getBooleanExtra(KEY_FORCE_LAUNCH_WEB_VIEW, false)
    }

    /**
     * 既存のインスタンスに新しいインテントが届いたときに呼ばれる
     *
     * ディープリンクで戻ってきた場合はアクセストークンを発行する
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes onResume see this redirect intent rather than the one that created the
        // activity.
        setIntent(intent)
        calledOnNewIntent = true
        // Only intents that carry data are routed. For the redirect host, the code in the URI is
        // exchanged for a token.
        intent?.data?.let { handleDeeplink(it) { issueAccessToken(it) } }
    }

    override fun onResume() {
        super.onResume()
        // resumeログイン
        if (intent.action == Intent.ACTION_VIEW && !calledOnNewIntent) {
            // A VIEW intent that started the activity, rather than arriving through onNewIntent,
            // is a resume login. For the redirect host, the code query parameter is forwarded to
            // the configured resume-login activity and this screen finishes. Other hosts go
            // through continuesLogin or a cancel.
            intent?.data.let { uri ->
                uri?.let { handleDeeplink(it) {
                    val intent = Intent().apply {
                        component = ComponentName(config.appPackageName, config.resumeLoginClassName)
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target
                        // forward and delivers the intent to it, instead of stacking a new copy.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        uri.getQueryParameter(PARAMETER_CODE)?.let {
                            putExtra("dmm_auth_code", it)
                        }
                    }
                    startActivity(intent)
                    finish()
                } }
            }
            // Returning here means a deep-link start never opens a login page itself.
            return
        }

        val authType = authenticationType ?: run {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL, null)
            return
        }

        // The URL is built on every resume, but only the first resume, while launchWebType is
        // NONE, uses it.
        val url = generateUrl(authType, isGeneral, isNightMode(this))

        // Decision order: registration always uses the WebView, then no session sharing means the
        // WebView, and API 28 skips Custom Tabs. Otherwise Custom Tabs is used if a supporting
        // browser exists, else the WebView when forced or the external browser. Example: session
        // sharing on, API 30, no Custom Tabs browser and forceLaunchWebView false gives BROWSER.
        if (launchWebType == LaunchWebType.NONE) {
            if (authenticationType == AuthenticationType.REGISTER) {
                launchWebViewFirst(url)
                launchWebType = LaunchWebType.WEB_VIEW
                return
            }
            if (!config.sessionSharing) {
                launchWebViewFirst(url)
                launchWebType = LaunchWebType.WEB_VIEW
                return
            }
            // Android 9 (API 28) ではCustomTabsを使わずに個別に扱う
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                if (forceLaunchWebView) {
                    launchWebViewFirst(url)
                    launchWebType = LaunchWebType.WEB_VIEW
                } else {
                    // BROWSER is set before launchBrowser runs so that its fallback can overwrite
                    // it with WEB_VIEW when no browser exists.
                    launchWebType = LaunchWebType.BROWSER
                    launchBrowser(url)
                }
                return
            }

            val packageName = CustomTabsResolver.findSupportedCustomTabsBrowser(packageManager)?.activityInfo?.packageName
            if (packageName != null) {
                launchCustomTabs(packageName, url)
                launchWebType = LaunchWebType.CUSTOM_TABS
            } else {
                if (forceLaunchWebView) {
                    launchWebViewFirst(url)
                    launchWebType = LaunchWebType.WEB_VIEW
                } else {
                    launchWebType = LaunchWebType.BROWSER
                    launchBrowser(url)
                }
            }
        } else {
            // On later resumes, the one right after onNewIntent only clears the flag. Any other
            // resume with a tab or browser means the user came back without finishing, which
            // counts as a cancel. The WebView lives inside this activity, so it is left alone.
            if (calledOnNewIntent) {
                calledOnNewIntent = false
            } else if (launchWebType != LaunchWebType.WEB_VIEW) {
                cancelByUser()
            }
        }
    }

    override fun onDestroy() {
        AuthActivityObserver.cancel()
        customTabOpened = false
        browserOpened = false
        super.onDestroy()
    }

    override fun onBackPressed() {
        // A back press is always reported to the observer as a USER_OPERATION cancel.
        super.onBackPressed()
        cancelByUser()
    }

    /**
     * For the redirect host, the toolbar and WebView are hidden before loginProcess runs, so the
     * page does not stay on screen during token issuance. The continue host opens a follow-up
     * page, and any other host cancels with UNKNOWN_HOST.
     */
    private fun handleDeeplink(uri: Uri, loginProcess: () -> Unit) {
        when (uri.host) {
            uriHostAuth -> {
                supportActionBar?.hide()
                webView.visibility = View.GONE
                loginProcess()
            }
            URI_HOST_CONTINUE -> continuesLogin(uri)
            else -> notifyCancelAndFinish(TokenEventCancelReason.UNKNOWN_HOST, uri.toString())
        }
    }

    /**
     * Exchanges the code query parameter through the token service. The listener shows progress
     * while the token is being published, and on completion or failure it reports to the observer
     * and ends the task. A redirect without a code is treated as a user cancel.
     */
    private fun issueAccessToken(uri: Uri) {
        uri.getQueryParameter(PARAMETER_CODE)?.let {
            ServiceLocator.provideTokenService(applicationContext).issueAccessToken(
                code = it,
                listener = object : TokenEventListener {
                    override fun onStartPublishToken() {
                        showProgress()
                    }

                    override fun onCompleteLogin(accessToken: String) {
                        dismissProgress()
                        AuthActivityObserver.notifySuccess(accessToken)
                        finishCompletely()
                    }

                    override fun onFailedLogin(error: HttpError) {
                        dismissProgress()
                        AuthActivityObserver.notifyFailure(error)
                        finishCompletely()
                    }

                    override fun onCancelLogin(reason: TokenEventCancelReason) {
                        dismissProgress()
                        notifyCancelAndFinish(TokenEventCancelReason.NETWORK_INTERRUPT, uri.toString())
                    }
                }
            )
        } ?: notifyCancelAndFinish(TokenEventCancelReason.USER_OPERATION, uri.toString())
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up ends the whole task instead of returning to a parent screen.
        finishCompletely()
        return super.onSupportNavigateUp()
    }

    private fun launchCustomTabs(packageName: String, url: String) {
        // Same guard as launchBrowser and launchWebViewFirst: without a request there is nothing
        // to open.
        authenticationType ?: run {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL, null)
            return
        }
        // Reaching this point again without onNewIntent means the tab was already shown once, so
        // the task ends instead of reopening it.
        if (customTabOpened && !calledOnNewIntent) {
            finishCompletely()
            return
        } else {
            val builder = CustomTabsIntent.Builder()
            // The toolbar color follows the current night mode. A color left unset in colorStyle
            // keeps the tab's default.
            if (isNightMode(this)) {
                config.colorStyle?.night?.let {
                    builder.setToolbarColor(it)
                }
            } else {
                config.colorStyle?.day?.let {
                    builder.setToolbarColor(it)
                }
            }
            val customTabsIntent = builder.build()
            customTabsIntent.intent.data = Uri.parse(url)
            // setPackage pins the tab to the browser resolved by CustomTabsResolver.
            customTabsIntent.intent.setPackage(packageName)
            customTabOpened = true
            customTabsIntent.launchUrl(this, Uri.parse(url))
        }
    }

    private fun launchBrowser(url: String) {
        authenticationType ?: run {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL, null)
            return
        }
        if (browserOpened && !calledOnNewIntent) {
            finishCompletely()
            return
        }
        // 外部ブラウザで開く
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NO_HISTORY keeps the browser activity off the back stack once the user leaves it.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        try {
            browserOpened = true
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // ブラウザが0件 WebViewにログインを任す
            launchWebType = LaunchWebType.WEB_VIEW
            // No app handles the VIEW intent, so the page is loaded in the WebView with renewed
            // cookies.
            launchWebViewFirst(url)
        }
    }

    private fun cancelByUser() {
        notifyCancelAndFinish(TokenEventCancelReason.USER_OPERATION, null)
    }

    /**
     * The first WebView load renews cookies through the cookie service before loading. Continued
     * pages in continuesLogin skip this step unless skip_auto_login is set.
     */
    private fun launchWebViewFirst(url: String) {
        authenticationType ?: run {
            notifyCancelAndFinish(TokenEventCancelReason.REQUEST_IS_NULL, null)
            return
        }
        val cookieService = ServiceLocator.provideCookieService(applicationContext)
        cookieService.renewalCookie()
        launchWebView(url)
    }

    private fun launchWebView(path: String) {
        // A page that is already visible ignores repeat loads unless the call follows onNewIntent,
        // which stops a plain resume from reloading it.
        if (webView.visibility == View.VISIBLE && !calledOnNewIntent) return
        webView.visibility = View.VISIBLE
        // Night colors are applied only on API 29 and later; older versions always get the day
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isNightMode(this)) {
                config.colorStyle?.night?.let { toolbar.setBackgroundColor(it) }
                config.colorStyle?.nightIcon?.let { toolbar.setNavigationIconTint(it) }
            } else {
                config.colorStyle?.day?.let { toolbar.setBackgroundColor(it) }
                config.colorStyle?.dayIcon?.let { toolbar.setNavigationIconTint(it) }
            }
        } else {
            config.colorStyle?.day?.let { toolbar.setBackgroundColor(it) }
            config.colorStyle?.dayIcon?.let { toolbar.setNavigationIconTint(it) }
        }

        webView.run {
            // Load events are ignored. A failure reports to the observer and ends the task, and a
            // cancel reports NETWORK_INTERRUPT with the loaded path.
            webViewClient = AuthWebViewClient(
                context = this@AuthActivity,
                dmmAuthSDK = dmmAuthSDK,
                config = config,
                listener = object : AuthWebViewListener {
                    override fun onWebViewLoadStart(url: String) {
                    }

                    override fun onWebViewLoadSuccess(url: String) {
                    }

                    override fun onWebViewLoadFail(errorCode: Int, description: String, failingUrl: String) {
                    }

                    override fun onStartPublishToken() {
                    }

                    // 完了成功はログイン完了処理
                    override fun onCompleteLogin(accessToken: String) {
                        // With no observer registered, no caller is waiting for the token.
                        // Completion is instead signalled to the resume-login activity with a
                        // boolean extra.
                        if (AuthActivityObserver.hasObserver()) {
                            AuthActivityObserver.notifySuccess(accessToken)
                            finishCompletely()
                        } else {
                            // resumeログイン
                            val intent = Intent().apply {
                                component = ComponentName(config.appPackageName, config.resumeLoginClassName)
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                putExtra("complete_continues_login", true)
                            }
                            startActivity(intent)
                            supportActionBar?.hide()
                            webView.visibility = View.GONE
                            finish()
                        }
                    }

                    override fun onFailedLogin(error: HttpError) {
                        AuthActivityObserver.notifyFailure(error)
                        finishCompletely()
                    }

                    override fun onCancelLogin(reason: TokenEventCancelReason) {
                        notifyCancelAndFinish(TokenEventCancelReason.NETWORK_INTERRUPT, path)
                    }
                }
            )
            webChromeClient = object : WebChromeClient() {
                // ProgressBar
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // The bar hides only at exactly 100 and shows at every other value. For
                    // example, 40 shows it and 100 hides it.
                    if (newProgress == PROGRESS_COMPLETE) {
                        dismissProgress()
                    } else {
                        showProgress()
                    }
                }
            }
            settings.javaScriptEnabled = true
            loadUrl(path)
        }
    }

    private fun matchLogin(url: String): Boolean {
        // Matches the password login page over http or https, with any number of the two
        // environment prefixes and either of two top-level domains. After the path, only the end
        // of the string, a query or an '=' suffix may follow; a trailing "/x" fails.
        return Regex("^(https?)://(dev-|stg-)*accounts\\.dmm\\.(com|co\\.jp)/app/service/login/password(=.*|\\?.*|$)$").matches(url)
    }

    /** 続きのページとして開いてよいURL(アカウントサービスのhttpsのページ)か */
    private fun matchAccountsPage(url: String): Boolean {
        // https is checked first, so an http login URL passes matchLogin but is rejected here, and
        // continuesLogin cancels it.
        return url.startsWith("https://") && (matchLogin(url) || Regex("^https://accounts\\.service(-adult)?\\.example([/?].*)?$").matches(url))
    }

    /**
     * Opens the page named in the path query parameter. Cookies are renewed when skip_auto_login
     * is set, and the path must pass matchAccountsPage. A login page always goes to the WebView,
     * and any other page reuses whichever surface launchWebType recorded.
     */
    private fun continuesLogin(uri: Uri) {
        // cookie更新
        // skip_auto_loginがtrueの場合のみ更新する
        if (isSkipAutoLogin(uri)) {
            val cookieService = ServiceLocator.provideCookieService(applicationContext)
            cookieService.renewalCookie()
        }
        // A continue link without a path cancels with NO_REDIRECT_PATH.
        val path = uri.getQueryParameter(PARAMETER_PATH) ?: run {
            notifyCancelAndFinish(TokenEventCancelReason.NO_REDIRECT_PATH, null)
            return
        }
        if (!matchAccountsPage(path)) {
            notifyCancelAndFinish(TokenEventCancelReason.UNKNOWN_HOST, path)
            return
        }
        if (matchLogin(path)) {
            launchWebView(path)
            launchWebType = LaunchWebType.WEB_VIEW
            return
        }
        when (launchWebType) {
            LaunchWebType.NONE -> {
                launchWebView(path)
                launchWebType = LaunchWebType.WEB_VIEW
            }
            LaunchWebType.CUSTOM_TABS -> {
                val packageName = CustomTabsResolver.findSupportedCustomTabsBrowser(packageManager)?.activityInfo?.packageName
                if (packageName != null) {
                    launchCustomTabs(packageName, Uri.parse(path).toString())
                }
            }
            LaunchWebType.BROWSER -> launchBrowser(path)
            LaunchWebType.WEB_VIEW -> {
                launchWebView(path)
                launchWebType = LaunchWebType.WEB_VIEW
            }
        }
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    private fun dismissProgress() {
        progress.visibility = View.GONE
    }

    private fun isSkipAutoLogin(uri: Uri): Boolean {
        // The whole query is decoded and parsed again as a URI, so the flag is read from the query
        // of the nested URL. Example: a query of path=https%3A%2F%2Fh%2Fp%3Fskip_auto_login%3Dtrue
        // decodes so that the nested query holds skip_auto_login=true, which gives true. A missing
        // value or anything other than "true" (case-insensitive) gives false.
        val query = Uri.decode(uri.query ?: return false)
        val uriWithQuery = Uri.parse(query)
        return uriWithQuery.getQueryParameter(PARAMETER_AUTO_LOGIN).toBoolean()
    }

    private enum class LaunchWebType {
        /** 起動中のWEBビューなし */
        NONE,
        /** CustomTabsで起動済み */
        CUSTOM_TABS,
        /** ブラウザで起動済み */
        BROWSER,
        /** WEBビューで起動済み */
        WEB_VIEW,
    }

    private fun finishCompletely() {
        // finishAndRemoveTask also removes the task from the recents list, not just this activity.
        finishAndRemoveTask()
    }

    private fun notifyCancelAndFinish(reason: TokenEventCancelReason, path: String?) {
        AuthActivityObserver.notifyCancel(reason)
        finishCompletely()
    }

    companion object {
        /**
         * Query parameter names read from redirect URIs.
         */
        private const val PARAMETER_CODE = "code"
        private const val PARAMETER_PATH = "path"
        private const val PARAMETER_AUTO_LOGIN = "skip_auto_login"

        /** ロード完了のステータス */
        private const val PROGRESS_COMPLETE = 100

        /**
         * Host of deep links that ask for a follow-up page rather than a token; handleDeeplink
         * matches on it.
         */
        private const val URI_HOST_CONTINUE = "authsdk-continue"

        /**
         * Extra keys that the launching code must use when it starts this activity.
         */
        internal const val KEY_AUTHENTICATION_REQUEST = "authentication_request"
        internal const val KEY_FORCE_LAUNCH_WEB_VIEW = "force_launch_web_view"
    }
}
