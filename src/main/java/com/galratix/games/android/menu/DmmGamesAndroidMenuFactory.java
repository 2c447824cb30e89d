/*
 * Builds the menu the SDK uses, always as DmmGamesAndroidOptionalStoreMenu, and calls init with
 * the config, setting and SDK version before returning it, so the caller gets a menu that is ready
 * to use.
 */
package com.galratix.games.android.menu;

import com.galratix.games.android.menu.internal.DmmGamesAndroidInternalMenu;
import com.galratix.games.android.menu.store.optional.DmmGamesAndroidOptionalStoreMenu;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * メニューを生成するファクトリクラスです。
 */
public final class DmmGamesAndroidMenuFactory {

    private DmmGamesAndroidMenuFactory() {
    }

    /** ストア版のメニューを生成します。 */
    public static DmmGamesAndroidInternalMenu createMenu(ConfigGet.Entry config, DmmGamesSdkSetting setting, String sdkVersion) {
        DmmGamesAndroidInternalMenu menu = new DmmGamesAndroidOptionalStoreMenu();
        // init must come before any use of the menu, because subclasses read the setting through
        // getSetting.
        menu.init(config, setting, sdkVersion);
        return menu;
    }
}
