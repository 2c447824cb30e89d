package com.galratix.games.log;

import java.io.PrintStream;

/**
 * SDKのログ出力先です。
 */
public final class Log {

    private Log() {
    }

    /**
     * デバッグ出力先を返します。
     *
     * @return 標準出力
     */
    public static PrintStream debug() {
        return System.out;
    }

    /**
     * エラー出力先を返します。
     *
     * @return 標準エラー出力
     */
    public static PrintStream err() {
        return System.err;
    }
}
