package com.galratix.games.android.sdk.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.galratix.games.sdk.setting.legacy.DmmGamesGamesSdkLegacySettings.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeException;
import com.galratix.games.api.store.StoreWebApiEndpoint;
import com.galratix.games.example.ExampleGameApplication;
import com.galratix.games.example.ExampleGameMainActivity;
import com.galratix.games.http.DmmGamesHttp;
import com.galratix.games.log.usage.UsageLogSenderTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.StubServer;

/** J1: the SDK started by the example game's Application, and by the legacy manifest meta-data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class DmmGamesStoreSdkStartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        clearInstance();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        clearInstance();
        StoreWebApiEndpoint.setEndpoint(StoreWebApiEndpoint.Endpoint.PRODUCTION);
    }

    private static void clearInstance() throws Exception {
        Field instance = DmmGamesStoreSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void setMetaData(Bundle metaData) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private static JsonObject initLog(String appId) throws InterruptedException {
        List<JsonObject> logs = UsageLogSenderTest.awaitLogs(1, log -> appId.equals(UsageLogSenderTest.appId(log))
                && log.has("event") && log.getAsJsonObject("event").get("kind").getAsString().equals("INITIALIZE"));
        return logs.get(logs.size() - 1);
    }

    @Test
    public void exampleApplicationStartsTheSdkOnce() throws Exception {
        app.onCreate();
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        assertTrue(DmmGamesHttp.getUserAgent().startsWith("DMM GAMES Android SDK/1.5.0 (Android API 35)"));
        assertEquals("https://api.store.games.example", StoreWebApiEndpoint.getBaseUrl());
        assertEquals("https://mobile-api.games.example", sdk.getEndpoint().getMobileApiEndpoint());

        JsonObject info = initLog(ExampleGameApplication.APP_ID).getAsJsonObject("sdk_info");
        assertEquals("NATIVE", info.get("type").getAsString());
        assertEquals(DmmGamesHttp.getUserAgent(), StubServer.lastCall("/usage-log").header("User-Agent"));

        DmmGamesStoreSdk.createInstance(app, 4242);
        assertSame(sdk, DmmGamesStoreSdk.getInstance());
        assertEquals("https://api.store.games.example", StoreWebApiEndpoint.getBaseUrl());
    }

    @Test
    public void legacyStartReadsTheManifestMetaData() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString(KEY_CONSUMER_KEY, "legacy-key");
        metaData.putString(KEY_CONSUMER_SECRET, "legacy-secret");
        metaData.putString(KEY_MAIN_ACTIVITY, ExampleGameMainActivity.class.getName());
        metaData.putString(KEY_DEVELOPMENT_MODE, "SANDBOX");
        metaData.putString(KEY_ENVIRONMENT, "STAGING2");
        setMetaData(metaData);

        DmmGamesStoreSdk.createInstance(app, 4242);
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        assertEquals("4242", sdk.getSettings().getAppId());
        assertTrue(sdk.isSandbox());
        assertEquals("https://api-2.stg-store.games.example", StoreWebApiEndpoint.getBaseUrl());
        assertEquals("https://sbx-mobile-api.games.example", sdk.getEndpoint().getMobileApiEndpoint());
        initLog("4242");
    }

    @Test
    public void failedStartThrowsInitializeException() {
        setMetaData(new Bundle());
        try {
            DmmGamesStoreSdk.createInstance(app, 4242);
            fail();
        } catch (DmmGamesStoreSdkInitializeException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        assertNull(DmmGamesStoreSdk.getInstance());
    }
}
