/*
 * Lets a caller open one of three menu items by kind; an implementation maps each kind to a screen
 * or page.
 */
package com.galratix.games.android.menu;

import android.content.Context;

/**
 * DMMゲームのメニューインタフェースです。
 */
public interface DmmGamesAndroidMenu {

    /** メニュー項目の種類です。 */
    enum Kind {
        ANNOUNCEMENT,
        MY_GAME,
        UPDATE
    }

    /** メニュー項目を開きます。 */
    void openMenuItem(Context context, Kind menuItem);
}
