/*
 * Checks where each menu item leads once setUp has started an SDK and logged in a user. The open
 * helper fires one item and reads the activity it started, so each assertion compares either a
 * package and URI or a bare URL. The store-app case must run first, before storeApp(false)
 * switches later openings to browser URLs. The environment and site changes made in one test carry
 * into the assertions after them, so their order matters.
 */
package com.galratix.games.android.sdk.store;

import static com.galratix.games.android.sdk.store.AfterLoginSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.android.menu.DmmGamesAndroidMenu.Kind;
import com.galratix.games.android.menu.DmmGamesAndroidMenuFactory;
import com.galratix.games.android.menu.store.optional.R;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.gson.Gson;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The menu made at login opens the store app's screens, the browser, and the update page. */
@RunWith(RobolectricTestRunner.class)
public class DmmGamesMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DmmGamesStoreSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = start(setting());
        login("u-5");
    }

    @After
    public void tearDown() throws Exception {
        forget();
    }

    /**
     * Returns the started intent's data URI, prefixed with its package and a space when the intent
     * targets a package. For example, a store-app intent gives the package name, a space, then the
     * galratixgamesstore URI, while a browser intent gives the URL alone. Each call takes the next
     * started activity off Robolectric's queue, so one call matches one openMenuItem.
     */
    private String open(DmmGamesAndroidMenu menu, Kind kind) {
        menu.openMenuItem(app, kind);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getPackage() == null ? intent.getDataString() : intent.getPackage() + " " + intent.getDataString();
    }

    @Test
    public void storeAppScreenOrBrowserBySiteAndEnvironment() {
        DmmGamesAndroidMenu menu = sdk.getMenu(); // the optional store menu: only it opens the browser
        assertEquals(DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME + " galratixgamesstore://mygame?app_id=100001",
                open(menu, Kind.MY_GAME));

        storeApp(false);
        assertEquals("https://message.games.vendor.com.example/list/", open(menu, Kind.ANNOUNCEMENT));
        assertEquals("https://library.games.vendor.com.example/", open(menu, Kind.MY_GAME));
        // The environment is read when an item is opened, not when the menu was made, so the same
        // menu object now yields the stg host.
        sdk.getSettings().setEnvironment(Environment.STAGING);
        assertEquals("https://library.stg.games.vendor.com.example/", open(menu, Kind.MY_GAME));

        // A config entry for the ADULT site, parsed with the project's Gson wrapper, gives a
        // second menu whose hosts end in the other domain. It still sees the STAGING setting made
        // above.
        ConfigGet.Entry adult = new Gson().fromJson("{\"site\":\"ADULT\"}", ConfigGet.Entry.class);
        menu = DmmGamesAndroidMenuFactory.createMenu(adult, sdk.getSettings(), DmmGamesStoreSdk.getSdkVersion());
        assertEquals("https://library.stg.games.vendor.co.jp.example/", open(menu, Kind.MY_GAME));
        sdk.getSettings().setEnvironment(Environment.PRODUCTION);
        assertEquals("https://library.games.vendor.co.jp.example/", open(menu, Kind.MY_GAME));
        assertEquals("https://message.games.vendor.co.jp.example/list/", open(menu, Kind.ANNOUNCEMENT));
    }

    @Test
    public void updateOpensTheDownloadPageOrTellsSandbox() throws Exception {
        sdk.getMenu().openMenuItem(app, Kind.UPDATE);
        // UPDATE starts its activity only some time after the call returns, so the test waits for
        // one before reading it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://api.store.games.example/freeapp/100001/download", shadowOf(app).getNextStartedActivity().getDataString());
        // In SANDBOX mode the same item shows a toast with the optional menu's sandbox notice
        // string instead of opening a page.
        sdk.getSettings().setDevelopmentMode(DevelopmentMode.SANDBOX);
        sdk.getMenu().openMenuItem(app, Kind.UPDATE);
        assertEquals(app.getString(R.string.dmm_games_open_update_sandbox_notice), ShadowToast.getTextOfLatestToast());
    }
}
