package com.galratix.games.android.sdk.store;

import static com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper.*;
import static com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeErrorCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.games.android.menu.store.optional.R;
import com.galratix.games.android.sdk.endpoint.TestEndpoints;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.android.webview.DmmGamesSetUserIdCallback;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.mobile.MobileApi;
import com.galratix.games.api.opensocial.DmmGamesPaymentApi;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.example.ExampleGameApplication;
import com.galratix.games.example.ExampleGameMainActivity;
import com.galratix.games.sdk.setting.DevelopmentMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** J2 splash flow and its error branches, J4 profile registration, J3 payment view, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class SplashFlowTest {

    private DmmGamesStoreSdk sdk;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        sdk = DmmGamesStoreSdk.getInstance();
        sdk.getSettings().setDevelopmentMode(DevelopmentMode.RELEASE);
        sdk.getSettings().setMainActivityName(ExampleGameMainActivity.class.getName());
        storeApp(true);
        restore();
        sdk.getSettings().setWebViewTimeoutMillis(5000L);
    }

    /** Leaves the shared SDK state as the example game set it. */
    @After
    public void restore() {
        sdk.getSettings().setProfileRegisterSkipEnable(null);
        sdk.getSettings().setWebViewTimeoutMillis(30000L);
        MobileApi.setEndpoint(sdk.getEndpoint());
        StoreWebApiEndpoint.setEndpoint(StoreWebApiEndpoint.Endpoint.PRODUCTION);
    }

    @Test
    public void wholeFlowAgreesToTermsAndStartsTheGame() throws Exception {
        StubServer.set(StubServer.TERMS_TO_AGREE, true);
        Activity splash = launch();
        IntentForResult login = toLogin(splash);
        assertEquals(ACTION_LOGIN, login.intent.getAction());
        assertEquals(DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME, login.intent.getPackage());
        assertEquals(ExampleGameApplication.APP_ID, login.intent.getStringExtra(EXTRA_APP_ID));
        assertTrue(login.intent.getBooleanExtra(EXTRA_IS_GENERAL, false));
        ImageView logo = splash.findViewById(com.galratix.games.android.sdk.basement.R.id.splash_logo);
        assertEquals(com.galratix.games.android.sdk.basement.R.drawable.dmmgames_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, ids("u-1"));
        AlertDialog terms = dialog();
        assertTrue(shadowOf(terms).getMessage().toString().contains("利用規約 (general)"));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> splash.isFinishing() && StubServer.lastCall("/pv") != null);
        assertEquals("{\"ids\":[1,2]}", StubServer.lastCall("/document-agreement/confirm").body);
        assertEquals("u-1", StubServer.lastCall("/user/check").param("unique_id"));
        assertEquals(sdk.getGamesId(), StubServer.lastCall("/pv").param("user_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals(ExampleGameMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceEndsWithMaintenanceCode() throws Exception {
        StubServer.set(StubServer.MAINTENANCE, true);
        Activity splash = launch();
        assertEquals("メンテナンス中", shadowOf(dialog()).getTitle().toString());
        assertEquals(MAINTENANCE.errorCode, closeError(splash).getIntExtra("errorCode", 0));
        assertNull(StubServer.lastCall("/config/get"));
    }

    @Test
    public void configAndUserCheckFailuresEndWithTheirCodes() throws Exception {
        // no answer at all (unknown host): status 0 and no model
        Intent result = configError("https://mobile-api.games.invalid");
        assertEquals(CONFIG_GET_HTTP_STATUS.errorCode, result.getIntExtra("errorCode", 0));
        assertEquals(0, result.getIntExtra("httpStatus", -1));
        // a server without this API: 404 whose model is not OK
        result = configError("https://api.store.games.example");
        assertEquals(CONFIG_GET_API_FAILED.errorCode, result.getIntExtra("errorCode", 0));
        assertEquals(404, result.getIntExtra("httpStatus", -1));
        result = configError(null);
        assertEquals(CONFIG_GET_EXECUTION.errorCode, result.getIntExtra("errorCode", 0));

        MobileApi.setEndpoint(sdk.getEndpoint());
        Activity splash = launch();
        IntentForResult login = toLogin(splash);
        MobileApi.setEndpoint(TestEndpoints.mobileApi("https://api.store.games.example"));
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, ids("u-2"));
        assertEquals(USER_CHECK_API_FAILED.errorCode, closeError(splash).getIntExtra("errorCode", 0));
    }

    @Test
    public void loginCancelFailureAndMissingStoreApp() throws Exception {
        Activity splash = launch();
        shadowOf(splash).receiveResult(toLogin(splash).intent, Activity.RESULT_CANCELED, null);
        assertEquals(LOGIN_CANCEL.errorCode, closeError(splash).getIntExtra("errorCode", 0));

        splash = launch();
        shadowOf(splash).receiveResult(toLogin(splash).intent, Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR_MESSAGE, "locked"));
        assertEquals("locked", shadowOf(dialog()).getMessage().toString());
        assertEquals(LOGIN_FAILED.errorCode, closeError(splash).getIntExtra("errorCode", 0));

        storeApp(false);
        splash = launch();
        IntentForResult download = toLogin(splash);
        assertEquals(DOWNLOAD_PAGE_URL, download.intent.getDataString());
        shadowOf(splash).receiveResult(download.intent, Activity.RESULT_CANCELED, null);
        storeApp(true);
        click(dialog(), AlertDialog.BUTTON_POSITIVE); // retry
        assertEquals(ACTION_LOGIN, shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void profileRegistrationPageThenUserCheckAgain() throws Exception {
        StubServer.set(StubServer.UNREGISTERED_USER, true);
        Activity splash = launch();
        shadowOf(splash).receiveResult(toLogin(splash).intent, Activity.RESULT_OK, ids("u-4"));
        IntentForResult page = nextForResult(splash);
        Intent in = page.intent;
        assertEquals("https://profile.games.example/register", in.getStringExtra("bundlePageUrl"));
        assertEquals("プロフィール登録", in.getStringExtra("bundlePageTitle"));
        assertEquals("RELEASE", in.getStringExtra("bundleDevelopmentMode"));
        assertEquals(5000L, in.getLongExtra("bundleTimeoutMillis", 0));
        assertEquals(sdk.getSettings().getSdkVersion(), in.getStringExtra("bundleSdkVersion"));

        Activity screen = Robolectric.buildActivity(DmmGamesWebViewActivity.class, in).setup().get();
        WebView webView = screen.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        assertEquals("u-4", web.getLastAdditionalHttpHeaders().get(DmmGamesWebViewActivity.HEADER_UNIQUE_ID));
        assertEquals("s-u-4", web.getLastAdditionalHttpHeaders().get(DmmGamesWebViewActivity.HEADER_SECURE_ID));
        View errorPage = screen.findViewById(R.id.web_view_error_page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        web.performSuccessfulPageLoadClientCallbacks(); // from now on the page loads
        screen.findViewById(R.id.web_view_error_button_reload).performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, errorPage.getVisibility());

        Field field = DmmGamesWebViewActivity.class.getDeclaredField("setUserIdCallback");
        field.setAccessible(true);
        Object sdkCallback = field.get(null);
        List<String> userIds = new ArrayList<>();
        DmmGamesWebViewActivity.setSetUserIdCallback(userIds::add);
        try {
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "gamessdk://set-user-id?user_id=777"));
        } finally {
            DmmGamesWebViewActivity.setSetUserIdCallback((DmmGamesSetUserIdCallback) sdkCallback);
        }
        assertEquals(List.of("777"), userIds);
        StubServer.set(StubServer.UNREGISTERED_USER, false);
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "gamessdk://complete");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(splash).receiveResult(in, Activity.RESULT_OK, null);
        waitFor(splash::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals(2, StubServer.calls().stream().filter(c -> c.path.equals("/user/check")).count());
    }

    @Test
    public void closingProfilePageCancelsRegistration() throws Exception {
        StubServer.set(StubServer.UNREGISTERED_USER, true);
        Activity splash = launch();
        shadowOf(splash).receiveResult(toLogin(splash).intent, Activity.RESULT_OK, ids("u-5"));
        Intent in = nextForResult(splash).intent;
        Activity screen = Robolectric.buildActivity(DmmGamesWebViewActivity.class, in).setup().get();
        screen.findViewById(R.id.btn_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(splash).receiveResult(in, Activity.RESULT_CANCELED, null);
        assertEquals(PROFILE_REGISTER_CANCEL.errorCode, closeError(splash).getIntExtra("errorCode", 0));
    }

    @Test
    public void profileAutoRegisterBranches() throws Exception {
        sdk.getSettings().setProfileRegisterSkipEnable(true);
        StubServer.set(StubServer.UNREGISTERED_USER, true);
        Activity splash = launch();
        shadowOf(splash).receiveResult(toLogin(splash).intent, Activity.RESULT_OK, ids("u-6"));
        waitFor(splash::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals("o-u-6", StubServer.lastCall("/user/profile/auto-register").header("open-id"));

        // the store API refuses a call without a token
        StubServer.set(StubServer.UNREGISTERED_USER, true);
        splash = launch();
        IntentForResult login = toLogin(splash);
        CountDownLatch hold = new CountDownLatch(1);
        sdk.getExecutor().submit(() -> { hold.await(); return null; });
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, ids("u-7"));
        sdk.setAccessToken(null);
        hold.countDown();
        Intent result = closeError(splash);
        assertEquals(PROFILE_AUTO_REGISTER_HTTP_STATUS.errorCode, result.getIntExtra("errorCode", 0));
        assertEquals(401, result.getIntExtra("apiErrorCode", 0));

        splash = launch();
        login = toLogin(splash);
        StoreWebApiEndpoint.setEndpoint(null);
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, ids("u-8"));
        assertEquals(PROFILE_AUTO_REGISTER_EXECUTION.errorCode, closeError(splash).getIntExtra("errorCode", 0));
    }

    @Test
    public void paymentViewEndsOkOnCompletionAndCanceledOnClose() {
        DmmGamesPaymentApi.Response.Model model = new DmmGamesPaymentApi.Response.Model();
        model.setTransactionUrl("https://osapi.games.example/payment/tx-9");
        Activity game = Robolectric.buildActivity(ExampleGameMainActivity.class).setup().get();
        sdk.openPaymentView(game, 7, model);
        IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(7, pay.requestCode);
        Activity screen = Robolectric.buildActivity(DmmGamesWebViewActivity.class, pay.intent).setup().get();
        WebView webView = screen.findViewById(R.id.web_view);
        assertEquals(model.getTransactionUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(game.getString(com.galratix.games.android.sdk.store.internal.R.string.webview_title_payment),
                ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamessdk://complete");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        screen = Robolectric.buildActivity(DmmGamesWebViewActivity.class, pay.intent).setup().get();
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    private static void storeApp(boolean installed) {
        PackageInfo store = new PackageInfo();
        store.packageName = DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME;
        if (installed) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        } else {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(store.packageName);
        }
    }

    private static Activity launch() {
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
    }

    /** What the store app's login screen answers with. */
    private static Intent ids(String uniqueId) {
        return new Intent().putExtra(EXTRA_UNIQUE_ID, uniqueId).putExtra(EXTRA_SECURE_ID, "s-" + uniqueId)
                .putExtra(EXTRA_OPEN_ID, "o-" + uniqueId).putExtra(EXTRA_ACCESS_TOKEN, "t-" + uniqueId);
    }

    /** The logo, then 3 s later the login request. */
    private static IntentForResult toLogin(Activity splash) throws Exception {
        View logo = splash.findViewById(com.galratix.games.android.sdk.basement.R.id.splash_logo);
        waitFor(() -> logo.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivityForResult();
    }

    private static IntentForResult nextForResult(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Intent configError(String mobileApi) throws Exception {
        MobileApi.setEndpoint(mobileApi == null ? null : TestEndpoints.mobileApi(mobileApi));
        return closeError(launch());
    }

    private static AlertDialog dialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Closes the error dialog; the splash ends with RESULT_CANCELED and the error extras. */
    private static Intent closeError(Activity splash) throws Exception {
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
        return shadowOf(splash).getResultIntent();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
