package com.galratix.games.util;

/**
 * 文字列のユーティリティです。
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 文字列が null または空かどうかを返します。
     *
     * @param str 対象の文字列
     * @return null または空の場合は true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
