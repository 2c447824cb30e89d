/*
 * Base for menus built by the SDK. It holds the config entry, SDK setting and version passed to
 * init, plus the unique and secure IDs passed to setAuthData. Subclasses read the config and
 * setting through the protected getters, which return null until init has run.
 */
package com.galratix.games.android.menu.internal;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * SDK内部で生成するメニューの基底クラスです。設定情報と認証情報を保持します。
 */
public abstract class DmmGamesAndroidInternalMenu implements DmmGamesAndroidMenu {

    private ConfigGet.Entry configGet;
    private DmmGamesSdkSetting setting;
    private String sdkVersion;
    private String uniqueId;
    private String secureId;

    /** 設定情報を保持します。 */
    public void init(ConfigGet.Entry configGet, DmmGamesSdkSetting setting, String sdkVersion) {
        this.configGet = configGet;
        this.setting = setting;
        this.sdkVersion = sdkVersion;
    }

    /** 認証情報を保持します。 */
    public void setAuthData(String uniqueId, String secureId) {
        this.uniqueId = uniqueId;
        this.secureId = secureId;
    }

    protected ConfigGet.Entry getConfigGet() {
        return configGet;
    }

    protected DmmGamesSdkSetting getSetting() {
        return setting;
    }
}
