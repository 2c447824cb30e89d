package com.galratix.games.sdk.setting;

/**
 * 接続先の環境です。
 */
public enum Environment {
    PRODUCTION,
    STAGING,
    STAGING2,
    DEVELOPMENT;

    /**
     * ステージング環境かどうかを返します。
     *
     * @return STAGING または STAGING2 の場合は true
     */
    public boolean isStaging() {
        return this == STAGING || this == STAGING2;
    }
}
