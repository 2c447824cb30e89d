/*
 * Identifies the store package and the play device. getPlayDevice returns ApkCloud when the device
 * brand matches it ignoring case, and Android otherwise. isPlayingApkCloud compares exactly, so it
 * expects a value that came from getPlayDevice.
 */
package com.galratix.games.android.util.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * ゲームストアとプレイデバイスに関するユーティリティです。
 */
public final class DmmGamesAndroidStoreUtil {

    /** ゲームストアアプリのパッケージ名 */
    public static final String GAMES_STORE_PACKAGE_NAME = "com.galratix.games.store";

    private static final String PLAY_DEVICE_ANDROID = "Android";
    private static final String PLAY_DEVICE_APK_CLOUD = "ApkCloud";

    private DmmGamesAndroidStoreUtil() {
    }

    /** プレイデバイス（端末のブランドが ApkCloud なら ApkCloud、それ以外は Android）を返します。 */
    public static String getPlayDevice(Context context) {
        return PLAY_DEVICE_APK_CLOUD.equalsIgnoreCase(Build.BRAND) ? PLAY_DEVICE_APK_CLOUD : PLAY_DEVICE_ANDROID;
    }

    /** ApkCloud で実行しているかどうかを返します。 */
    public static boolean isPlayingApkCloud(String playDevice) {
        return PLAY_DEVICE_APK_CLOUD.equals(playDevice);
    }

    /** ゲームストアアプリがインストールされているかどうかを返します。 */
    public static boolean isGamesStoreInstalled(Context context) {
        try {
            // Any installed version counts; a missing package makes getPackageInfo throw
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(GAMES_STORE_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
