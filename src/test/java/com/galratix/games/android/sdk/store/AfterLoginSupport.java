/*
 * Shared setup for the after-login tests. setting() builds a complete release and production
 * configuration. start() resets StubServer and the SDK singleton and then creates a fresh SDK.
 * login() plays a store-app login through the splash activity.
 */
package com.galratix.games.android.sdk.store;

import static com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper.*;
import static com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galratix.games.example.ExampleGameMainActivity;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.sdk.setting.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Shared steps of the after-login tests (menu, ad events, logout): a fresh SDK, and a login through the splash. */
public final class AfterLoginSupport {

    /**
     * Each event list holds one distinct id (11, 21, 31, 41, 51) so tracked events can be told
     * apart. The app id 100001 is the value the logout broadcast is checked against.
     */
    public static DmmGamesSdkSetting setting() {
        DmmGamesSdkSetting s = new DmmGamesSdkSetting();
        s.setDevelopmentMode(DevelopmentMode.RELEASE);
        s.setEnvironment(Environment.PRODUCTION);
        s.setAppId("100001");
        s.setConsumerKey("key");
        s.setConsumerSecret("secret");
        s.setSdkVersion("1.5.0");
        s.setMainActivityName(ExampleGameMainActivity.class.getName());
        s.setFirstBootEventIds(List.of(11L));
        s.setBootEventIds(List.of(21L));
        s.setSignupEventIds(List.of(31L));
        s.setSpendEventIds(List.of(41L));
        s.setLoginEventIds(List.of(51L));
        return s;
    }

    /** Forgets the process's SDK (call it after each test too). */
    public static void forget() throws Exception {
        // Clears DmmGamesStoreSdk's static instance field by reflection so the next createInstance
        // builds a new SDK.
        Field instance = DmmGamesStoreSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static DmmGamesStoreSdk start(DmmGamesSdkSetting setting) throws Exception {
        StubServer.start();
        StubServer.reset();
        forget();
        DmmGamesStoreSdk.createInstance(RuntimeEnvironment.getApplication(), setting, "NATIVE");
        return DmmGamesStoreSdk.getInstance();
    }

    public static void storeApp(boolean installed) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        if (installed) pm.addPackage(GAMES_STORE_PACKAGE_NAME); else pm.removePackage(GAMES_STORE_PACKAGE_NAME);
    }

    /** Runs the splash, answers its login request as the store app would, waits for the game. */
    public static void login(String uniqueId) throws Exception {
        // The store package must be installed for the splash to send its login request for a
        // result.
        storeApp(true);
        Activity splash = Robolectric.buildActivity(DmmGamesStoreSdkMainActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        // Every id is derived from uniqueId: u-7 gives secure id s-u-7, open id o-u-7 and token
        // t-u-7.
        Intent ids = new Intent().putExtra(EXTRA_UNIQUE_ID, uniqueId).putExtra(EXTRA_SECURE_ID, "s-" + uniqueId)
                .putExtra(EXTRA_OPEN_ID, "o-" + uniqueId).putExtra(EXTRA_ACCESS_TOKEN, "t-" + uniqueId);
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, ids);
        waitFor(splash::isFinishing);
        shadowOf(splash).clearNextStartedActivities(); // the game's main activity
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 400 rounds, each advancing the main looper 50 ms and sleeping 25 ms, which is
        // about 20 s of looper time and 10 s of real time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // Checks once more after the loop, so a condition met on the final round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
