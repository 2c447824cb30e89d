package com.galratix.games.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper;
import com.galratix.games.android.sdk.basement.R;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdkMainActivity;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * サンプルゲームの起動(スプラッシュ)の流れを、代替サーバーを相手に一度通して各段階を表示します。
 * ゲームストアアプリは別アプリなので、そのログイン画面への応答はこのサンプルが返します。
 * 実行: {@code mvn -o -q test -Dtest=GamesSdkExample}
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class GamesSdkExample {

    @Test
    public void runSplashFlow() throws Exception {
        StubServer.start();
        StubServer.reset();
        StubServer.set(StubServer.TERMS_TO_AGREE, true);
        final PackageInfo store = new PackageInfo();
        store.packageName = DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        final DmmGamesStoreSdkMainActivity splash = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        step("start", ((TextView) splash.findViewById(R.id.splash_sdk_version)).getText());

        final ImageView logo = splash.findViewById(R.id.splash_logo);
        waitFor(() -> logo.getVisibility() == View.VISIBLE);
        step("maintenance", StubServer.lastCall("/maintenance") != null ? "checked, not in maintenance" : "skipped");
        step("config", "site " + sdk.getConfig().getSite() + ", profile page " + sdk.getConfig().getWebView().getProfile());
        final int logoId = shadowOf(logo.getDrawable()).getCreatedFromResId();
        step("logo", logoId == R.drawable.fanza_games_logo ? "fanza_games_logo (adult)" : "dmmgames_logo (general)");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        step("login", "3 s later: " + login.intent.getAction() + " to " + login.intent.getPackage()
                + ", app id " + login.intent.getStringExtra(DmmGamesAndroidAuthIntentHelper.EXTRA_APP_ID));
        // The store app's login screen answers with the player's ids.
        final Intent answer = new Intent()
                .putExtra(DmmGamesAndroidAuthIntentHelper.EXTRA_UNIQUE_ID, "example-unique-1")
                .putExtra(DmmGamesAndroidAuthIntentHelper.EXTRA_SECURE_ID, "example-secure-1")
                .putExtra(DmmGamesAndroidAuthIntentHelper.EXTRA_OPEN_ID, "example-open-1")
                .putExtra(DmmGamesAndroidAuthIntentHelper.EXTRA_ACCESS_TOKEN, "example-access-token")
                .putExtra(DmmGamesAndroidAuthIntentHelper.EXTRA_AUTH_TYPE, "STORE_APP");
        shadow.receiveResult(login.intent, Activity.RESULT_OK, answer);
        step("login", "store app answered unique id example-unique-1");

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        step("user check", "player " + sdk.getGamesId());
        final AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        step("terms", shadowOf(terms).getTitle() + ": " + shadowOf(terms).getMessage().toString().replace('\n', ' '));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> StubServer.lastCall("/document-agreement/confirm") != null);
        step("terms", "agreed: " + StubServer.lastCall("/document-agreement/confirm").body);

        waitFor(splash::isFinishing);
        final StubServer.Call pv = StubServer.lastCall("/pv");
        step("page view", pv == null ? "not sent" : "sent: " + pv.query);
        final Intent main = shadow.getNextStartedActivity();
        step("main activity", main.getComponent().getClassName());
        Robolectric.buildActivity(ExampleGameMainActivity.class, main).setup();
        step("result", shadow.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "code " + shadow.getResultCode());
    }

    private static void step(String name, Object text) {
        System.out.println("[splash] " + name + ": " + text);
    }

    /** Lets the main looper run (its clock advancing) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
