/*
 * Checks the two ways the SDK gets started: the example game's Application.onCreate, and
 * createInstance reading the app's manifest meta-data. Each test brings up StubServer and clears
 * its recorded calls. forget is called both before and after each test. The store endpoint is
 * reset to PRODUCTION afterwards, since the legacy test moves it to a staging host.
 */
package com.galratix.games.android.sdk.store;

import static com.galratix.games.android.sdk.store.AfterLoginSupport.forget;
import static com.galratix.games.log.usage.UsageLogSenderTest.*;
import static com.galratix.games.sdk.setting.legacy.DmmGamesGamesSdkLegacySettings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeException;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.example.ExampleGameApplication;
import com.galratix.games.example.ExampleGameMainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** The SDK started by the example game's Application, and by the legacy manifest meta-data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class DmmGamesStoreSdkStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        forget();
    }

    @After
    public void tearDown() throws Exception {
        forget();
        StoreWebApiEndpoint.setEndpoint(StoreWebApiEndpoint.Endpoint.PRODUCTION);
    }

    /**
     * Waits for usage logs whose sdk_info app_id equals appId and whose event kind is INITIALIZE,
     * and returns the first of them. awaitLogs fails the test if none arrives within its wait.
     */
    private static JsonObject initLog(String appId) throws InterruptedException {
        return awaitLogs(1, log -> appId.equals(appId(log)) && "INITIALIZE".equals(kind(log, "event"))).get(0);
    }

    @Test
    public void exampleApplicationStartsTheSdkOnce() throws Exception {
        // Calling onCreate on the Robolectric application runs the example game's start-up, which
        // creates the instance read on the next line.
        app.onCreate();
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        assertEquals("https://api.store.games.example", StoreWebApiEndpoint.getBaseUrl());
        assertEquals("https://mobile-api.games.example", sdk.getEndpoint().getMobileApiEndpoint());
        assertEquals("NATIVE", initLog(ExampleGameApplication.APP_ID).getAsJsonObject("sdk_info").get("type").getAsString());
        // The usage-log request names the SDK version and the API level in its User-Agent header.
        assertTrue(StubServer.lastCall("/usage-log").header("User-Agent").startsWith("DMM GAMES Android SDK/1.5.0 (Android API 35)"));

        // A second start with a different app id must leave the first instance in place and the
        // store endpoint unchanged.
        DmmGamesStoreSdk.createInstance(app, 4242);
        assertSame(sdk, DmmGamesStoreSdk.getInstance());
        assertEquals("https://api.store.games.example", StoreWebApiEndpoint.getBaseUrl());
    }

    @Test
    public void legacyStartReadsTheManifestMetaDataOrFails() throws Exception {
        // The package's meta-data is replaced with an empty Bundle, so createInstance finds none
        // of the legacy keys. It wraps the resulting IllegalArgumentException in
        // DmmGamesStoreSdkInitializeException and leaves no instance behind.
        Bundle metaData = new Bundle();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        try {
            DmmGamesStoreSdk.createInstance(app, 4242);
            fail();
        } catch (DmmGamesStoreSdkInitializeException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        assertNull(DmmGamesStoreSdk.getInstance());

        // With the keys filled in, the same call succeeds. The app id comes from createInstance's
        // int argument as the string 4242. SANDBOX makes isSandbox true, and STAGING2 selects the
        // api-2 staging store host and the sbx mobile host.
        metaData.putString(KEY_CONSUMER_KEY, "legacy-key");
        metaData.putString(KEY_CONSUMER_SECRET, "legacy-secret");
        metaData.putString(KEY_MAIN_ACTIVITY, ExampleGameMainActivity.class.getName());
        metaData.putString(KEY_DEVELOPMENT_MODE, "SANDBOX");
        metaData.putString(KEY_ENVIRONMENT, "STAGING2");
        DmmGamesStoreSdk.createInstance(app, 4242);
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        assertEquals("4242", sdk.getSettings().getAppId());
        assertTrue(sdk.isSandbox());
        assertEquals("https://api-2.stg-store.games.example", StoreWebApiEndpoint.getBaseUrl());
        assertEquals("https://sbx-mobile-api.games.example", sdk.getEndpoint().getMobileApiEndpoint());
        // The init log for app id 4242 must also be sent; initLog fails the test if it never
        // arrives.
        initLog("4242");
    }
}
