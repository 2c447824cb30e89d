/*
 * Sends SDK debug output to standard output and error output, stack traces included, to standard
 * error.
 */
package com.galratix.games.log;

import java.io.PrintStream;

/**
 * SDKのログ出力先です。
 */
public final class Log {

    private Log() {
    }

    /** デバッグ出力先（標準出力）を返します。 */
    public static PrintStream debug() {
        return System.out;
    }

    /** エラー出力先（標準エラー出力）を返します。 */
    public static PrintStream err() {
        return System.err;
    }
}
