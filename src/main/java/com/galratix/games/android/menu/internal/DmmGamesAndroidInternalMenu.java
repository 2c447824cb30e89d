package com.galratix.games.android.menu.internal;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

/**
 * SDK内部で生成するメニューの基底クラスです。
 * 設定情報と認証情報を保持します。
 */
public abstract class DmmGamesAndroidInternalMenu implements DmmGamesAndroidMenu {

    /** エントリーページ設定情報 */
    private ConfigGet.Entry configGet;

    /** 設定情報 */
    private DmmGamesSdkSetting setting;

    /** SDKバージョン */
    private String sdkVersion;

    /** ユニークID */
    private String uniqueId;

    /** セキュアID */
    private String secureId;

    /**
     * 設定情報を保持します。
     *
     * @param configGet エントリーページ設定情報
     * @param setting 設定情報
     * @param sdkVersion SDKバージョン
     */
    public void init(ConfigGet.Entry configGet, DmmGamesSdkSetting setting, String sdkVersion) {
        this.configGet = configGet;
        this.setting = setting;
        this.sdkVersion = sdkVersion;
    }

    /**
     * 認証情報を保持します。
     *
     * @param uniqueId ユニークID
     * @param secureId セキュアID
     */
    public void setAuthData(String uniqueId, String secureId) {
        this.uniqueId = uniqueId;
        this.secureId = secureId;
    }

    /**
     * エントリーページ設定情報を取得します。
     *
     * @return エントリーページ設定情報
     */
    protected ConfigGet.Entry getConfigGet() {
        return configGet;
    }

    /**
     * 設定情報を取得します。
     *
     * @return 設定情報
     */
    protected DmmGamesSdkSetting getSetting() {
        return setting;
    }
}
