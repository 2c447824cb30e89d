/*
 * Tells whether the caller is on the main thread by comparing the current thread's looper with the
 * main looper.
 */
package com.galratix.games.android.util.concurrent;

import android.os.Looper;

/**
 * スレッドのユーティリティです。
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /** 現在のスレッドがUIスレッドかどうかを返します。 */
    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
