/*
 * Robolectric tests of which ad SDK DmmGamesStoreSdk picks, and of the tracked events AdService
 * records during boots, login, signup and spend. Each start() creates a fresh SDK, and tearDown
 * forgets it.
 */
package com.galratix.games.android.sdk.store;

import static com.galratix.games.android.sdk.store.AfterLoginSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galratix.games.android.marketing.impl.AiADSdkForProductionRelease;
import com.galratix.games.android.marketing.impl.EmptyAiADSdk;
import com.galratix.games.android.menu.store.optional.R;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import stubs.adservice.AdService;

/** Which ad SDK the SDK picks, and the events that reach the ad service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AiADSdkEventsTest {

    @After
    public void tearDown() throws Exception {
        forget();
    }

    @Test
    public void emptyAdSdkOnApkCloudInSandboxOrWithAnEmptyList() throws Exception {
        // The full setting() gives the production ad SDK. An empty spend-id list, SANDBOX mode or
        // an ApkCloud brand each give EmptyAiADSdk instead.
        assertTrue(start(setting()).getAiADSdk() instanceof AiADSdkForProductionRelease);
        DmmGamesSdkSetting setting = setting();
        setting.setSpendEventIds(List.of());
        assertTrue(start(setting).getAiADSdk() instanceof EmptyAiADSdk);
        setting = setting();
        setting.setDevelopmentMode(DevelopmentMode.SANDBOX);
        assertTrue(start(setting).getAiADSdk() instanceof EmptyAiADSdk);
        ShadowBuild.setBrand("ApkCloud");
        assertTrue(start(setting()).getAiADSdk() instanceof EmptyAiADSdk);
    }

    @Test
    public void bootLoginSignupAndSpendReachTheAdService() throws Exception {
        DmmGamesStoreSdk sdk = start(setting());
        // Cleared after start but before login, so only events from this login onward are
        // compared.
        AdService.clear();
        login("u-6");
        String user = sdk.getGamesId();

        // the profile page reports the new user id
        WebView webView = Robolectric.buildActivity(DmmGamesWebViewActivity.class, new Intent()
                .putExtra("bundlePageUrl", "https://profile.games.example/register")).setup().get().findViewById(R.id.web_view);
        // The gamessdk set-user-id link reports user 777, which the signup event then carries.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamessdk://set-user-id?user_id=777");
        sdk.sendSpendEvent(120.5);
        login("u-6"); // a second boot: no first-boot event

        // The first login sends first boot 11, boot 21, and login 51 with the games id. Signup 31
        // carries 777, and spend 41 carries the games id and revenue 120.5. The second login
        // repeats only 21 and 51.
        assertEquals(List.of("11 user=null revenue=null", "21 user=null revenue=null",
                "51 user=" + user + " revenue=null", "31 user=777 revenue=null",
                "41 user=" + user + " revenue=120.5",
                "21 user=null revenue=null", "51 user=" + user + " revenue=null"), AdService.trackedEvents());
    }
}
