/*
 * Sends the announcement and my-game menu items to a browser when the games store app is not
 * installed, and opens the update screen by loading its activity class by name. openMenuItem asks
 * isHandleMenuKind whether to take over, then getTransitionUrl builds the page address from a
 * format whose %s receives the domain from getDomain. Every other case, and any failure to open
 * the update screen, goes to the parent store menu.
 */
package com.galratix.games.android.menu.store.optional;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galratix.games.android.menu.DmmGamesAndroidMenu;
import com.galratix.games.android.menu.store.DmmGamesAndroidStoreMenu;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.log.Log;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import java.util.Locale;

public class DmmGamesAndroidOptionalStoreMenu extends DmmGamesAndroidStoreMenu {
    /** 更新画面のClass名 */
    private static final String UPDATE_ACTIVITY_CLASS_NAME = "com.galratix.games.android.sdk.store.optional.DmmGamesUpdateGameActivity";
    /** お知らせページ（WebPage）URL */
    private static final String ANNOUNCE_WEB_PAGE_URL_FORMAT = "https://message.games.vendor.%s.example/list/";
    /** マイゲーム（プロダクション環境）URL */
    private static final String MY_GAME_WEB_PAGE_URL_FORMAT_PROD = "https://library.games.vendor.%s.example/";
    /** マイゲーム（ステージング環境）URL */
    private static final String MY_GAME_WEB_PAGE_URL_FORMAT_STG = "https://library.stg.games.vendor.%s.example/";
    /** ドメイン（一般） */
    private static final String GENERAL_DOMAIN = "com";
    /** ドメイン（アダルト） */
    private static final String ADULT_DOMAIN = "co.jp";


    /**
     * dmmGamesUpdateGameActivity を実行する。
     * 
     * @param context コンテキスト
     */
    @Override
    protected void openUpdateView(Context context) {
    	// The update activity is looked up by name at run time. If that class is not in the app,
    	// Class.forName throws, and the catch below logs the error and falls back to the parent's
    	// update screen. Because Throwable is caught, a failure in startActivity takes the same
    	// path.
    	try {
    		//dmmGamesUpdateGameActivity クラスを取得
    		Class<?> dmmGamesUpdateGameActivity = Class.forName(UPDATE_ACTIVITY_CLASS_NAME);
    		Intent intent = new Intent(context, dmmGamesUpdateGameActivity);
    		// (Activity以外の場合はFLAG_ACTIVITY_NEW_TASKを追加したintentを使ってstartActivityする)
    		if ( !(context instanceof Activity) ) {
    		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}
    		// 更新アプリのアクティビティを実行
    		context.startActivity(intent);
    	} catch (Throwable t) {
    		// 例外の場合は親クラスの処理で表示を実施する
    		t.printStackTrace(Log.err());
        	super.openUpdateView(context);
        }
    }


    @Override
    public void openMenuItem(Context context, DmmGamesAndroidMenu.Kind menuItem) {
        // Only ANNOUNCEMENT and MY_GAME with no store app installed reach the browser path; when
        // the store app is present, the parent handles the item.
        if (!isHandleMenuKind(context, menuItem)) {
            super.openMenuItem(context, menuItem);
            return;
        }

        String uri = getTransitionUrl(menuItem);
        // A null address means this kind has no web page here, so the parent handles it.
        if (uri == null) {
            super.openMenuItem(context, menuItem);
            return;
        }

        openBrowser(context, uri);
    }


    private String getTransitionUrl(DmmGamesAndroidMenu.Kind menuItem) {
        if (menuItem == DmmGamesAndroidMenu.Kind.ANNOUNCEMENT) {
            return getAnnounceWebPageUrl();
        }
        else if(menuItem == DmmGamesAndroidMenu.Kind.MY_GAME) {
            return getMyGamePageUrl();
        }
        return null;
    }


    private boolean isHandleMenuKind(Context context, DmmGamesAndroidMenu.Kind menuItem) {
        if (menuItem != DmmGamesAndroidMenu.Kind.ANNOUNCEMENT && menuItem != DmmGamesAndroidMenu.Kind.MY_GAME) {
            return false;
        }

        // The result is inverted: an installed store app means this class does not handle the
        // item.
        boolean installed = DmmGamesAndroidStoreUtil.isGamesStoreInstalled(context);
        if (!installed) {
            return true;
        }
        else {
            return false;
        }
    }


    private String getMyGamePageUrl() {
        String url = null;

        DmmGamesSdkSetting setting = getSetting();
        // Staging is chosen only when the setting, its environment and isStaging() all say so; a
        // missing setting or environment falls through to production.
        if (setting != null && setting.getEnvironment() != null && setting.getEnvironment().isStaging()) {
            // ステージング環境
            url = MY_GAME_WEB_PAGE_URL_FORMAT_STG;
        }
        else {
            // プロダクション環境
            url = MY_GAME_WEB_PAGE_URL_FORMAT_PROD;
        }

        // The domain fills the single %s in the chosen format; for example, an adult site in
        // staging gets co.jp inserted into the staging library format.
        return String.format(Locale.ENGLISH, url, getDomain());
    }


    private String getAnnounceWebPageUrl() {
        return String.format(Locale.ENGLISH, ANNOUNCE_WEB_PAGE_URL_FORMAT, getDomain());
    }


    private String getDomain() {
        return isAdult() ? ADULT_DOMAIN : GENERAL_DOMAIN;
    }


    /**
     * With no config entry yet, the site counts as general, so addresses use the com domain.
     */
    private boolean isAdult() {
        boolean adult = false;

        ConfigGet.Entry config = getConfigGet();
        if (config == null) {
            return adult;
        }

        ConfigGet.Site site = config.getSite();
        if (site == ConfigGet.Site.ADULT) {
            adult = true;
        }

        return adult;
    }
}
