/*
 * Runs the games SDK's splash screen under Robolectric against StubServer and prints each stage of
 * start-up: maintenance check, config, logo, login hand-off, user check, terms dialog, page view
 * and the start of the main activity. The App subclass replaces the application, so StubServer is
 * running before ExampleGameApplication creates the SDK. The login screen is never really shown.
 * Instead, the test takes the intent the splash started for a result and answers it with fixed
 * IDs. waitFor and idleFor advance the main looper so that queued and delayed work in the splash
 * runs.
 */
package com.galratix.games.example;

import static com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.galratix.games.android.sdk.basement.R;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdkMainActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.StubServer;

/** 起動の流れを代替サーバー相手に通し、各段階を表示します。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GamesSdkExample.App.class)
public class GamesSdkExample {

    // stand-in up before the init usage log
    public static class App extends ExampleGameApplication {
        @Override
        public void onCreate() {
            StubServer.start();
            StubServer.reset();
            super.onCreate();
        }
    }

    @Test
    public void runSplashFlow() throws Exception {
        var sdk = DmmGamesStoreSdk.getInstance();
        StubServer.set(StubServer.TERMS_TO_AGREE, true);
        var splash = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        shadowOf(splash.getPackageManager()).addPackage("com.galratix.games.store");
        step("start", ((TextView) splash.findViewById(R.id.splash_sdk_version)).getText());
        ImageView logo = splash.findViewById(R.id.splash_logo);
        waitFor(() -> logo.getDrawable() != null);
        step("maintenance", StubServer.lastCall("/maintenance") != null ? "checked" : "skipped");
        step("config", sdk.getConfig().getSite());
        step("logo", splash.getResources().getResourceEntryName(shadowOf(logo.getDrawable()).getCreatedFromResId()));
        // Advances the main looper's clock by three seconds, running any work queued or delayed
        // within that span. The next line then takes the login intent the splash started for a
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        var login = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK with the four ID extras back to the splash, as if the login screen
        // had finished. The extra keys come from DmmGamesAndroidAuthIntentHelper.
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(EXTRA_UNIQUE_ID, "u-1")
                .putExtra(EXTRA_SECURE_ID, "s-1").putExtra(EXTRA_OPEN_ID, "o-1").putExtra(EXTRA_ACCESS_TOKEN, "t-1"));
        step("login", login.getAction() + ", answered u-1");
        waitFor(() -> getLatestAlertDialog() != null);
        step("user check", sdk.getGamesId());
        var terms = getLatestAlertDialog();
        step("terms", shadowOf(terms).getMessage().toString().replace('\n', ' '));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> splash.isFinishing() && StubServer.lastCall("/pv") != null);
        step("agreed", StubServer.lastCall("/confirm").body);
        step("page view", StubServer.lastCall("/pv").query);
        step("main activity", shadowOf(splash).getNextStartedActivity().getComponent());
        step("result", shadowOf(splash).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "failed");
    }

    private static void step(String name, Object text) {
        System.out.println("[splash] " + name + ": " + text);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Each failed check idles 50 ms of looper time and sleeps 25 ms. After 400 failed checks,
        // about 10 s of real sleep and 20 s of looper time, it throws AssertionError.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 400) throw new AssertionError("timeout");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
