/*
 * Shows one web page in a WebView and turns navigation to gamessdk URLs into results. set-user-id
 * hands the user_id query value to a static callback shared by every instance, and complete
 * finishes with RESULT_OK. onCreate reads the page URL, title, timeout, SDK version and two
 * optional header values from the intent extras, then calls load, which the reload button also
 * calls. load arms a timer on the handler that swaps the WebView for the error page.
 * onPageFinished, complete and onDestroy cancel that timer, and the close button finishes with
 * RESULT_CANCELED.
 */
package com.galratix.games.android.webview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratix.games.android.menu.store.optional.R;
import com.galratix.games.sdk.setting.DevelopmentMode;

import java.util.HashMap;
import java.util.Map;

/**
 * 支払い・プロフィール登録などのページを表示する WebView 画面です。
 * ページは {@code gamessdk://set-user-id?user_id=ID} でユーザーIDを、{@code gamessdk://complete} で完了 (RESULT_OK) を通知します。
 * 閉じるボタンは RESULT_CANCELED です。
 */
public class DmmGamesWebViewActivity extends Activity {

    /** ページからの通知のURLスキーム */
    public static final String SCHEME = "gamessdk";
    /** bundleUniqueId / bundleSecureId を送るリクエストヘッダー */
    public static final String HEADER_UNIQUE_ID = "X-Games-Unique-Id", HEADER_SECURE_ID = "X-Games-Secure-Id";

    /**
     * Hosts are compared with Uri.getHost of a gamessdk URL; any other host under the scheme is
     * consumed with no effect.
     */
    private static final String HOST_SET_USER_ID = "set-user-id";
    private static final String HOST_COMPLETE = "complete";
    private static final String PARAM_USER_ID = "user_id";

    /**
     * Static, so every instance sees it and it stays set until replaced; while it is null,
     * set-user-id notifications do nothing.
     */
    private static DmmGamesSetUserIdCallback setUserIdCallback;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the timeout runs on that thread next to the WebView calls.
     */
    private final Handler handler = new Handler();
    private final Runnable timeoutProc = this::showTimeoutPage;

    private String pageUrl;
    private long timeoutMillis;
    /**
     * Only non-null extras are stored, so a missing id sends no header at all; the same map goes
     * with every load, reloads included.
     */
    private final Map<String, String> headers = new HashMap<>();

    private WebView webView;
    private View errorPage;
    private ProgressBar progressBar;

    /** ページが通知したユーザーIDを受け取るコールバックを設定します。 */
    public static void setSetUserIdCallback(DmmGamesSetUserIdCallback callback) {
        setUserIdCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // getExtras returns null when the intent has no extras; the empty Bundle then makes the
        // getters below return null, or 0 for the timeout, which turns the timer off.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        pageUrl = extras.getString("bundlePageUrl");
        timeoutMillis = extras.getLong("bundleTimeoutMillis");
        putHeader(HEADER_UNIQUE_ID, extras.getString("bundleUniqueId"));
        putHeader(HEADER_SECURE_ID, extras.getString("bundleSecureId"));

        ((TextView) findViewById(R.id.txt_title)).setText(extras.getString("bundlePageTitle"));
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.web_view_error_button_reload).setOnClickListener(v -> load());
        errorPage = findViewById(R.id.web_view_error_page);
        progressBar = findViewById(R.id.title_progress);

        // The debugging flag is static on WebView, so it reaches every WebView in the process, and
        // it is set only when the extra names SANDBOX.
        if (DevelopmentMode.SANDBOX.name().equals(extras.getString("bundleDevelopmentMode"))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView = findViewById(R.id.web_view);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " GamesSdk/" + extras.getString("bundleSdkVersion"));
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        load();
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so a pending timeout cannot touch the WebView after destroy.
        handler.removeCallbacks(timeoutProc);
        webView.destroy();
        super.onDestroy();
    }

    private void putHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    private void load() {
        errorPage.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // Drops any timer left by an earlier load so a reload starts a fresh countdown; with
        // timeoutMillis 0 or less no timer runs, and a stalled page stays on screen.
        handler.removeCallbacks(timeoutProc);
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutProc, timeoutMillis);
        }
        webView.loadUrl(pageUrl, headers);
    }

    private void showTimeoutPage() {
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            handler.removeCallbacks(timeoutProc);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            // Returning false lets the WebView load ordinary URLs itself; every gamessdk URL
            // returns true below, so the WebView never tries to load the custom scheme.
            if (!SCHEME.equals(uri.getScheme())) {
                return false;
            }
            if (HOST_SET_USER_ID.equals(uri.getHost())) {
                final String userId = uri.getQueryParameter(PARAM_USER_ID);
                // A set-user-id without user_id, or with no callback set, is ignored, and the page
                // stays open either way.
                if (setUserIdCallback != null && userId != null) {
                    setUserIdCallback.onSetUserId(userId);
                }
            } else if (HOST_COMPLETE.equals(uri.getHost())) {
                handler.removeCallbacks(timeoutProc);
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
    }
}
