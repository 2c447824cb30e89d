/*
 * Runs the account inactivation flow in a web view and reports its outcome to
 * InactivateAccountObserver. onCreate wires the toolbar and a WebViewClient, then loads
 * InactivateUrl through loadUrlWithSession. The client decides for each URL whether to load it,
 * block it or hand it to an external browser, and it watches visited history for the fixed
 * complete and cancel URLs. Completion, cancellation and session failure each notify the observer
 * and finish the activity. isPaymentContentsBasePage is state that one URL check sets and later
 * checks read.
 */
package com.galratix.android.lib.auth

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.galratix.android.lib.auth.listener.SessionEventCancelReason
import com.galratix.android.lib.auth.listener.SessionEventListener
import com.galratix.android.lib.auth.model.HttpError
import com.galratix.android.lib.auth.model.InactivateError
import com.galratix.android.lib.auth.model.SessionID
import com.galratix.android.lib.auth.view.DMMWebView
import com.google.android.material.appbar.MaterialToolbar

/**
 * Activity that inactivates the user's account
 */
class InactivateAccountActivity: AppCompatActivity() {
    /**
     * Read once from the launching intent. When KEY_IS_GENERAL is absent it defaults to true,
     * which blocks service-adult.example URLs in onShouldOverrideUrlLoading.
     */
    private val isGeneral: Boolean by lazy {
        intent.getBooleanExtra(KEY_IS_GENERAL, true)
    }

    /**
     * Changed only when a URL matches inactivateUrlPatternList, and then set to whether that URL
     * contains paymentContentsPage. Other URLs leave it as it is, so once it is true every later
     * in-domain URL loads in the web view until a listed non-payment URL resets it.
     */
    private var isPaymentContentsBasePage: Boolean = false
    private val dmmAuthSDK: DMMAuthSDK by lazy { DMMAuthSDK(this) }
    /**
     * These lazy view lookups must not run before setContentView in onCreate, or findViewById has
     * no layout to search.
     */
    private val progress: ProgressBar by lazy { findViewById(R.id.progress_bar) }
    private val toolbar: MaterialToolbar by lazy { findViewById(R.id.toolbar) }
    private val blockedClickView: View by lazy { findViewById(R.id.blocked_click_view) }
    private val webView: DMMWebView by lazy { findViewById(R.id.web_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inactivate_dmm_account)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            cancelInactivate(InactivateCancelReason.USER_OPERATION)
        }
        // evaluateJavascript in onPageCommitVisible needs JavaScript enabled.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null url becomes an empty string, which fails dmmDomainUrlPattern and is
                // handed to startBrowser.
                return onShouldOverrideUrlLoading(url.orEmpty()) {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return onShouldOverrideUrlLoading(request?.url?.toString().orEmpty()) {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // The URLs are compared by exact string equality, so the complete URL with a
                // trailing slash or a query string triggers neither branch.
                if (isCompletedInactivate(url)) {
                    completeInactivate()
                } else if (isCanceledInactivate(url)) {
                    cancelInactivate(InactivateCancelReason.USER_OPERATION)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Every navigation start shows the progress bar and blockedClickView, and
                // onPageFinished hides both.
                setLoading(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                setLoading(false)
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // Adds a style that hides header and footer elements on each page as it becomes
                // visible. This callback needs API 23, so on older devices the page keeps them.
                webView.evaluateJavascript(hiddenHeaderFooterScript, null)
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Only a failed page is reported, not a failed image or script of it. The screen stays
                // open after this. The listener is cleared, so a later success or cancel on this
                // screen is not reported.
                if (request.isForMainFrame) {
                    InactivateAccountObserver.notifyFailure(InactivateError.WebViewError(error))
                }
            }
        }
        // The flow starts only here. A session failure is reported as SessionError and a session
        // cancel is mapped to an InactivateCancelReason, and both close the screen. Session start
        // and completion are ignored.
        webView.loadUrlWithSession(
            InactivateUrl,
            object : SessionEventListener {
                override fun onStartSession() = Unit
                override fun onCompleteSession(result: SessionID) = Unit
                override fun onFailedSession(error: HttpError) {
                    InactivateAccountObserver.notifyFailure(InactivateError.SessionError(error))
                    finish()
                }
                override fun onCancelSessions(reason: SessionEventCancelReason) {
                    cancelInactivate(reason.toInactivateCancelReason())
                }
            }
        )
    }

    /**
     * On back pressed
     */
    override fun onBackPressed() {
        // This runs only when onKeyDown did not consume the back key, that is when the web view
        // has no history to go back to.
        super.onBackPressed()
        cancelInactivate(InactivateCancelReason.USER_OPERATION)
    }

    private fun setLoading(isLoading: Boolean) {
        progress.visibility = if (isLoading) View.VISIBLE else View.GONE
        blockedClickView.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    // URLs outside the service domains open in the external browser; returns true to block loading in the web view.
    private fun onShouldOverrideUrlLoading(url: String, shouldOverrideUrlLoading: () -> Boolean): Boolean =
        if (dmmDomainUrlPattern.matches(url)) {
            when {
                inactivateUrlPatternList.any {
                    url.contains(it)
                } -> isPaymentContentsBasePage = url.contains(paymentContentsPage)
                else -> {
                }
            }

            // While the flag is set, every in-domain URL loads in the web view, including
            // service-adult.example URLs.
            if(isPaymentContentsBasePage) {
                false
            } else {
                when{
                    // When isGeneral is true, an in-domain URL containing service-adult.example is
                    // blocked: it neither loads nor opens a browser. Any other URL is left to the
                    // WebViewClient default.
                    isGeneral && url.contains(fanzaDomain) -> true
                    else -> shouldOverrideUrlLoading()
                }
            }
        } else {
            // A URL that fails the pattern is blocked here even when startBrowser finds no app to
            // open it.
            startBrowser(url)
            true
        }

    private fun completeInactivate() {
        // The observer is told first. Because notifySuccess clears the listener, any later notify
        // call from this screen reaches no one.
        InactivateAccountObserver.notifySuccess()
        dmmAuthSDK.logout()
        finish()
    }

    private fun cancelInactivate(reason: InactivateCancelReason) {
        // The observer clears its listener after this call. If cancel is reached twice, only the
        // first is reported.
        InactivateAccountObserver.notifyCancel(reason)
        finish()
    }

    private fun isCanceledInactivate(url: String): Boolean = cancelInactivateUrl == url

    private fun isCompletedInactivate(url: String): Boolean = completeInactivateUrl == url

    /**
     * On key down
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Back moves through the web history instead of leaving the screen. The loading state
            // is shown at once, and onPageFinished clears it.
            webView.goBack()
            setLoading(true)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }

    private fun startBrowser(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // No app handles the URL, so it is neither opened nor loaded in the web view.
        }
    }

    companion object {
        /**
         * Start page of the flow. The complete and cancel URLs below are matched exactly in
         * doUpdateVisitedHistory.
         */
        private const val InactivateUrl = "https://accounts.service.example/settings/inactivate/"
        private const val completeInactivateUrl = "https://accounts.service.example/settings/inactivate/complete"
        private const val cancelInactivateUrl = "https://accounts.service.example/settings/inactivate/cancel"
        private val dmmDomainUrlPattern =
            "^((http|https):\\/\\/)?([a-zA-Z0-9-]+\\.)*(service\\.example|service-adult\\.example|service-corp\\.example)(\\/.*)?\$".toRegex()
        /**
         * These are substrings checked with contains. Only a hit here updates
         * isPaymentContentsBasePage.
         */
        private val inactivateUrlPatternList = listOf(
            "settings/inactivate",
            "inactivate/payment",
            "inactivate/reason",
            "inactivate/r18com",
            "inactivate/complete",
            "mail-information",
            "settings/premium/cancel",
            "settings/premium",
        )
        private const val paymentContentsPage = "inactivate/payment"
        private const val fanzaDomain = "service-adult.example"

        /**
         * Intent extra key for the isGeneral flag
         */
        const val KEY_IS_GENERAL = "key_is_general"


        private val hiddenHeaderFooterScript = """
            (function() {
              var styleElement = document.createElement('style');
              styleElement.type = 'text/css';
              styleElement.appendChild(document.createTextNode('header, footer { display: none !important; }'));
              document.head.appendChild(styleElement);
            })();
        """.trimIndent()
    }
}
