/*
 * The backend environments to connect to; isStaging treats STAGING and STAGING2 as one group.
 */
package com.galratix.games.sdk.setting;

/**
 * 接続先の環境です。
 */
public enum Environment {
    PRODUCTION,
    STAGING,
    STAGING2,
    DEVELOPMENT;

    /** STAGING または STAGING2 かどうかを返します。 */
    public boolean isStaging() {
        return this == STAGING || this == STAGING2;
    }
}
