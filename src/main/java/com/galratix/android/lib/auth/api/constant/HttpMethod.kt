/*
 * Lists HTTP methods, each given doOutput and doInput flags that the constants set per method.
 */
package com.galratix.android.lib.auth.api.constant

/**
 * httpメソッド
 */
enum class HttpMethod(val doOutput: Boolean, val doInput: Boolean) {
    GET(doOutput = false, doInput = true),
    POST(doOutput = true, doInput = true),
    PUT(doOutput = true, doInput = true),
    /**
     * DELETE alone pairs doOutput true with doInput false.
     */
    DELETE(doOutput = true, doInput = false),
    PATCH(doOutput = true, doInput = true),
    OPTIONS(doOutput = false, doInput = false),
    HEAD(doOutput = false, doInput = false),
    TRACE(doOutput = false, doInput = true)
}
