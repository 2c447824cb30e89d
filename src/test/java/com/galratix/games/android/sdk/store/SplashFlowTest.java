/*
 * Drives the SDK's splash activity through Robolectric against StubServer. Each test launches
 * DmmGamesStoreSdkMainActivity, lets the logo show and the 3 s delay pass, then answers the login
 * request the splash started for a result. The steps exercised after that include the maintenance
 * check, config and user check calls, terms agreement, profile registration and the page view.
 * Each run ends either in RESULT_OK or in RESULT_CANCELED with an errorCode extra, and StubServer
 * flags set before launch choose which branch the server takes. The helpers chain: loggedIn uses
 * launch and toLogin, and assertError uses clickOk and dialog, so an error is checked by closing
 * its dialog first.
 */
package com.galratix.games.android.sdk.store;

import static android.app.Activity.*;
import static com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper.*;
import static com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeErrorCode.*;
import static com.galratix.games.android.sdk.store.AfterLoginSupport.*;
import static com.galratix.games.android.webview.DmmGamesWebViewActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static stubs.server.StubServer.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.games.android.sdk.basement.R;
import com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeErrorCode;
import com.galratix.games.android.sdk.endpoint.TestEndpoints;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.opensocial.DmmGamesPaymentApi;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.example.GamesSdkExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

/** The splash flow and its error branches, profile registration and the payment view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GamesSdkExample.App.class)
public class SplashFlowTest {

    private DmmGamesStoreSdk sdk;

    @Before
    public void setUp() throws Exception {
        forget(); // a fresh SDK from the example game's settings
        // onCreate of the example Application starts the SDK again after forget. storeApp(true)
        // makes the login request go to the store app, as the first test checks by its package.
        RuntimeEnvironment.getApplication().onCreate();
        sdk = DmmGamesStoreSdk.getInstance();
        storeApp(true);
    }

    @After
    public void tearDown() throws Exception {
        forget();
    }

    @Test
    public void wholeFlowAgreesToTermsAndStartsTheGame() throws Exception {
        set(TERMS_TO_AGREE, true);
        // The login request is an ACTION_LOGIN intent aimed at the store app's package, carrying
        // the app id 100001 and the general-site flag. The answer given to it is RESULT_OK with
        // the ids of user u-1.
        Activity splash = loggedIn(login -> {
            assertEquals(ACTION_LOGIN, login.getAction());
            assertEquals("com.galratix.games.store", login.getPackage());
            assertEquals("100001", login.getStringExtra(EXTRA_APP_ID));
            assertTrue(login.getBooleanExtra(EXTRA_IS_GENERAL, false));
        }, RESULT_OK, ids("u-1"));
        // With TERMS_TO_AGREE set, a dialog lists the terms, and pressing OK posts both document
        // ids to /confirm.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("利用規約 (general)"));
        clickOk();
        // The page view call is the last one awaited, and the /confirm and /user/check calls are
        // read only after it has arrived.
        waitFor(() -> lastCall("/pv") != null);
        assertEquals("{\"ids\":[1,2]}", lastCall("/confirm").body);
        assertEquals("u-1", lastCall("/user/check").param("unique_id"));
        assertEquals(sdk.getGamesId(), lastCall("/pv").param("user_id"));
        assertOk(splash);
        // On success the splash finishes with RESULT_OK and starts the game's main activity named
        // in the settings.
        assertEquals(sdk.getSettings().getMainActivityName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceEndsWithMaintenanceCode() throws Exception {
        set(stubs.server.StubServer.MAINTENANCE, true);
        Activity splash = launch();
        // Under maintenance the splash shows a dialog and never calls /config/get, so maintenance
        // is checked before config.
        assertEquals("メンテナンス中", shadowOf(dialog()).getTitle().toString());
        assertError(splash, DmmGamesStoreSdkInitializeErrorCode.MAINTENANCE);
        assertNull(lastCall("/config/get"));
    }

    @Test
    public void configAndUserCheckFailuresEndWithTheirCodes() throws Exception {
        // a server without these APIs: 404 whose model is not OK
        assertError(loggedIn(i -> TestEndpoints.mobileApi("https://api.store.games.example"), RESULT_OK, ids("u-2")),
                USER_CHECK_API_FAILED);
        // The endpoint switch in the check above happens after that splash had already fetched its
        // config, so only its user check hit the 404. This fresh launch hits the 404 on
        // config/get, and the result carries httpStatus 404.
        assertEquals(404, assertError(launch(), CONFIG_GET_API_FAILED).getIntExtra("httpStatus", -1));
        TestEndpoints.mobileApi("https://mobile-api.games.invalid"); // no answer: status 0, no model
        // An unreachable host gives httpStatus 0 and CONFIG_GET_HTTP_STATUS, a different code from
        // a 404 whose body was parsed.
        assertEquals(0, assertError(launch(), CONFIG_GET_HTTP_STATUS).getIntExtra("httpStatus", -1));
        TestEndpoints.mobileApi(null);
        // A null mobile endpoint ends with CONFIG_GET_EXECUTION instead.
        assertError(launch(), CONFIG_GET_EXECUTION);
        TestEndpoints.mobileApi("https://mobile-api.games.example");
        // Skipping the maintenance API is needed here. Without it, the MAINTENANCE flag set next
        // would end in the maintenance dialog rather than reaching config/get.
        sdk.getSettings().setSkipMaintenanceApi(true);
        set(stubs.server.StubServer.MAINTENANCE, true); // 200 with the maintenance page: no model
        assertEquals(200, assertError(launch(), CONFIG_GET_API_RESULT_NONE).getIntExtra("httpStatus", -1));
    }

    @Test
    public void adultSiteShowsItsLogoAndAsksForAdultLogin() throws Exception {
        // start is called again with the changed consumer key so it takes effect. The splash then
        // shows the other logo and asks the store app for a non-general login.
        sdk.getSettings().setConsumerKey("adult-example-key");
        start(sdk.getSettings());
        Intent login = toLogin(launch(), R.drawable.fanza_games_logo);
        assertFalse(login.getBooleanExtra(EXTRA_IS_GENERAL, true));
    }

    @Test
    public void loginCancelFailureAndMissingStoreApp() throws Exception {
        // Three login outcomes are checked. Canceled with no answer gives LOGIN_CANCEL; OK without
        // ids gives LOGIN_FAILED. A canceled answer carrying an error message shows that message
        // in the dialog and then ends with LOGIN_FAILED.
        assertError(loggedIn(i -> {}, RESULT_CANCELED, null), LOGIN_CANCEL);
        assertError(loggedIn(i -> {}, RESULT_OK, null), LOGIN_FAILED); // no ids in the answer
        Activity splash = loggedIn(i -> {}, RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR_MESSAGE, "locked"));
        assertEquals("locked", shadowOf(dialog()).getMessage().toString());
        assertError(splash, LOGIN_FAILED);

        // With the store app reported missing, the splash opens the download page instead of the
        // login request. Its dialog's OK retries, and once the store app is back the retry starts
        // a fresh login request for a result.
        storeApp(false);
        splash = loggedIn(download -> assertEquals(DOWNLOAD_PAGE_URL, download.getDataString()), RESULT_CANCELED, null);
        storeApp(true);
        clickOk(); // retry
        assertEquals(ACTION_LOGIN, shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void profileRegistrationPageThenUserCheckAgainOrCancel() throws Exception {
        set(UNREGISTERED_USER, true);
        // UNREGISTERED_USER sends the splash from the user check to the profile registration page,
        // started for a result. Canceling that page ends with PROFILE_REGISTER_CANCEL.
        Activity splash = loggedIn(i -> {}, RESULT_OK, ids("u-5")); // the page closed
        shadowOf(splash).receiveResult(nextForResult(splash), RESULT_CANCELED, null);
        assertError(splash, PROFILE_REGISTER_CANCEL);

        splash = loggedIn(i -> {}, RESULT_OK, ids("u-4"));
        // The page intent carries, as extras, the page URL, the title, the development mode, a
        // 30000 ms timeout and the SDK version.
        Intent in = nextForResult(splash);
        assertEquals("https://profile.games.example/register", in.getStringExtra("bundlePageUrl"));
        assertEquals("プロフィール登録", in.getStringExtra("bundlePageTitle"));
        assertEquals("RELEASE", in.getStringExtra("bundleDevelopmentMode"));
        assertEquals(30000L, in.getLongExtra("bundleTimeoutMillis", 0));
        assertEquals("1.5.0", in.getStringExtra("bundleSdkVersion"));
        Activity screen = screen(in);
        // The web view is loaded with the unique and secure ids as extra HTTP headers, here u-4
        // and s-u-4 as built by ids.
        var web = shadowOf((WebView) screen.findViewById(R.id.web_view));
        var headers = web.getLastAdditionalHttpHeaders();
        assertEquals("u-4", headers.get(HEADER_UNIQUE_ID));
        assertEquals("s-u-4", headers.get(HEADER_SECURE_ID));
        View errorPage = screen.findViewById(R.id.web_view_error_page);
        // Advancing the looper by the 30000 ms timeout with no page load shows the error page.
        // After a successful load is simulated, reload plus another 30000 ms leave the error page
        // hidden.
        idleMainLooper(30000);
        assertEquals(View.VISIBLE, errorPage.getVisibility()); // timed out
        web.performSuccessfulPageLoadClientCallbacks(); // loads from now on
        screen.findViewById(R.id.web_view_error_button_reload).performClick();
        idleMainLooper(30000);
        assertEquals(View.GONE, errorPage.getVisibility());

        // A one-element array lets the lambda record the id that the page passes through the
        // set-user-id link.
        String[] userId = new String[1];
        setSetUserIdCallback(id -> userId[0] = id); // the next SDK sets its own
        // page returns what the web view client's shouldOverrideUrlLoading answers for the link;
        // true here means the client handled set-user-id itself.
        assertTrue(page(screen, "set-user-id?user_id=777"));
        assertEquals("777", userId[0]);
        set(UNREGISTERED_USER, false);
        // Clearing UNREGISTERED_USER first lets the user check that follows completion pass.
        // complete finishes the page with RESULT_OK, and the test hands that result back to the
        // splash itself.
        page(screen, "complete");
        assertTrue(screen.isFinishing());
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(splash).receiveResult(in, RESULT_OK, null);
        assertOk(splash);
        assertEquals(3, calls().stream().filter(c -> c.path.equals("/user/check")).count()); // u-5, u-4 twice
    }

    @Test
    public void profileAutoRegisterBranches() throws Exception {
        // With profile register skip enabled, an unregistered user is registered through
        // /user/profile/auto-register instead of the page, with the open id o-u-6 sent as a
        // header.
        sdk.getSettings().setProfileRegisterSkipEnable(true);
        set(UNREGISTERED_USER, true);
        assertOk(loggedIn(i -> {}, RESULT_OK, ids("u-6")));
        assertEquals("o-u-6", lastCall("/user/profile/auto-register").header("open-id"));

        set(UNREGISTERED_USER, true); // the store API refuses a blank token
        Activity splash = loggedIn(i -> {}, RESULT_OK, ids("u-7").putExtra(EXTRA_ACCESS_TOKEN, " "));
        // The 401 from the refused token comes back in the apiErrorCode extra, with
        // PROFILE_AUTO_REGISTER_HTTP_STATUS as the code.
        assertEquals(401, assertError(splash, PROFILE_AUTO_REGISTER_HTTP_STATUS).getIntExtra("apiErrorCode", 0));
        // A null store endpoint, set after the login request, ends with
        // PROFILE_AUTO_REGISTER_EXECUTION instead.
        assertError(loggedIn(i -> StoreWebApiEndpoint.setEndpoint(null), RESULT_OK, ids("u-8")), PROFILE_AUTO_REGISTER_EXECUTION);
    }

    @Test
    public void paymentViewEndsOkOnCompletionAndCanceledOnClose() {
        var model = new DmmGamesPaymentApi.Response.Model();
        model.setTransactionUrl("https://osapi.games.example/payment/tx-9");
        Activity game = Robolectric.buildActivity(Activity.class).get();
        // openPaymentView starts the web view screen for a result under the caller's request code
        // 7, loading the model's transaction URL.
        sdk.openPaymentView(game, 7, model);
        var pay = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(7, pay.requestCode);
        Activity screen = screen(pay.intent);
        assertEquals(model.getTransactionUrl(), shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("お支払い", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        page(screen, "complete");
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());

        screen = screen(pay.intent);
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /**
     * setup drives the activity through create, start and resume before it is returned.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
    }

    /** The site's logo, then 3 s later the login request. */
    private static Intent toLogin(Activity splash, int logoId) throws Exception {
        ImageView logo = splash.findViewById(R.id.splash_logo);
        // The logo appears only after a wait, so the test polls for a drawable before checking
        // which resource it came from.
        waitFor(() -> logo.getDrawable() != null);
        assertEquals(logoId, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Advancing the main looper by 3000 ms lets the delayed login request out; it is then
        // taken as the next activity started for a result.
        idleMainLooper(3000);
        return shadowOf(splash).getNextStartedActivityForResult().intent;
    }

    /** A splash whose login request ({@code before} sees it) the store app answered. */
    private static Activity loggedIn(Consumer<Intent> before, int result, Intent answer) throws Exception {
        Activity splash = launch();
        Intent login = toLogin(splash, R.drawable.dmmgames_logo);
        before.accept(login);
        // receiveResult hands the answer to the splash as the result of its login request.
        shadowOf(splash).receiveResult(login, result, answer);
        return splash;
    }

    /**
     * Builds a login answer for one user: the unique id as given, and secure, open and
     * access-token extras made by prefixing s-, o- and t-. For example, u-4 gives s-u-4, o-u-4 and
     * t-u-4.
     */
    private static Intent ids(String uniqueId) {
        return new Intent().putExtra(EXTRA_UNIQUE_ID, uniqueId).putExtra(EXTRA_SECURE_ID, "s-" + uniqueId)
                .putExtra(EXTRA_OPEN_ID, "o-" + uniqueId).putExtra(EXTRA_ACCESS_TOKEN, "t-" + uniqueId);
    }

    /**
     * Waits until the activity starts something for a result, then takes that intent off the
     * queue.
     */
    private static Intent nextForResult(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Activity screen(Intent in) {
        return Robolectric.buildActivity(DmmGamesWebViewActivity.class, in).setup().get();
    }

    private static boolean page(Activity screen, String url) {
        WebView webView = screen.findViewById(R.id.web_view);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamessdk://" + url);
    }

    private static AlertDialog dialog() throws Exception {
        // The dialog shows up only after a wait, so this polls until the latest one is showing.
        waitFor(() -> getLatestAlertDialog() != null && getLatestAlertDialog().isShowing());
        return getLatestAlertDialog();
    }

    /**
     * Drains the main looper after the click so its effects have run before the caller checks
     * them.
     */
    private static void clickOk() throws Exception {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    private static void assertOk(Activity splash) throws Exception {
        // Waits for the splash to finish, then requires RESULT_OK.
        waitFor(splash::isFinishing);
        assertEquals(RESULT_OK, shadowOf(splash).getResultCode());
    }

    /** Closes the error dialog: RESULT_CANCELED with the code. */
    private static Intent assertError(Activity splash, DmmGamesStoreSdkInitializeErrorCode code) throws Exception {
        // Closing the dialog is what finishes the splash, so isFinishing is checked right after.
        // The code's errorCode number travels in the errorCode extra. The result intent is
        // returned so callers can read further extras such as httpStatus.
        clickOk();
        assertTrue(splash.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(splash).getResultCode());
        Intent result = shadowOf(splash).getResultIntent();
        assertEquals(code.errorCode, result.getIntExtra("errorCode", 0));
        return result;
    }
}
