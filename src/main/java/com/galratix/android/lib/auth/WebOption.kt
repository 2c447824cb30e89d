package com.galratix.android.lib.auth

/**
 * Web page option, added to the page URL as key=value
 */
interface WebOption {
    val key: String
    val value: String
}
