/*
 * Robolectric tests of DmmGamesStoreSdk.logout with standalone auth enabled. After a login through
 * AfterLoginSupport, logout asks for confirmation. On yes it logs LOGOUT, broadcasts a logout
 * intent for the app, resets the SDK and kills the process. Without a login, or on an ApkCloud
 * build brand, it returns false.
 */
package com.galratix.games.android.sdk.basement;

import static com.galratix.games.android.auth.DmmGamesAndroidAuthIntentHelper.*;
import static com.galratix.games.android.sdk.store.AfterLoginSupport.*;
import static com.galratix.games.log.usage.UsageLogSenderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Logout through the SDK with standalone auth, and where it is refused. */
@RunWith(RobolectricTestRunner.class)
public class DmmGamesSdkLogoutTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own game activity.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        forget();
    }

    private static DmmGamesStoreSdk startStandalone() throws Exception {
        DmmGamesSdkSetting setting = setting();
        setting.setStandaloneAuthEnable(true);
        return start(setting);
    }

    @Test
    public void yesLogsOutTheStoreAppAndClearsTheUser() throws Exception {
        DmmGamesStoreSdk sdk = startStandalone();
        login("u-7");
        assertTrue(sdk.logout(game));
        // Pressing the dialog's positive button confirms, and idling the main looper lets the
        // follow-up work start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        awaitLogs(1, log -> "LOGOUT".equals(kind(log, "event")));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The logout broadcast is the last one sent, and it carries the app id 100001 from
        // setting().
        Intent logout = sent.get(sent.size() - 1);
        assertEquals(ACTION_LOGOUT, logout.getAction());
        assertEquals("100001", logout.getStringExtra(EXTRA_APP_ID));
        assertFalse(sdk.isInitialized());
        assertNull(sdk.getGamesId());
        // The kill is checked only after running the main-looper tasks due within one more second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void refusedWithoutDialogAndWithToastOnApkCloud() throws Exception {
        assertFalse(startStandalone().logout(game)); // not logged in
        assertNull(ShadowToast.getLatestToast());
        // Setting the brand before the second start makes logout refuse at once. Neither call ever
        // showed a dialog, and only this one shows the not-available toast.
        ShadowBuild.setBrand("ApkCloud");
        assertFalse(startStandalone().logout(game));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(game.getString(R.string.error_feature_not_available), ShadowToast.getTextOfLatestToast());
    }
}
