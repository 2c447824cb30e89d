package com.galratix.games.android.menu;

import android.content.Context;

/**
 * DMMゲームのメニューインタフェースです。
 */
public interface DmmGamesAndroidMenu {

    /**
     * メニュー項目の種類です。
     */
    enum Kind {
        /** お知らせ */
        ANNOUNCEMENT,
        /** マイゲーム */
        MY_GAME,
        /** アップデート画面 */
        UPDATE
    }

    /**
     * メニュー項目を開きます。
     *
     * @param context コンテキスト
     * @param menuItem 開くメニュー項目
     */
    void openMenuItem(Context context, Kind menuItem);
}
