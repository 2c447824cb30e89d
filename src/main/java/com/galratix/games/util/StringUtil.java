/*
 * A static null-or-empty string check; the private constructor blocks instantiation.
 */
package com.galratix.games.util;

/**
 * 文字列のユーティリティです。
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** null または空かどうかを返します。 */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
