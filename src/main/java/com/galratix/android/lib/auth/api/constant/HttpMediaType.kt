/*
 * Enumerates common media types, each holding its Content-Type string in code for use as a header
 * value.
 */
package com.galratix.android.lib.auth.api.constant

/**
 * Content-Type
 */
enum class HttpMediaType(val code: String) {
    // plain
    PLAIN("text/plain"),

    HTML("text/html"),
    CSS("text/css"),
    JSON("application/json"),
    XML("application/xml"),
    // archived
    ZIP("application/zip"),
    /**
     * BIN is the generic octet-stream type for binary data of no specific format.
     */
    BIN("application/octet-stream"),
    PDF("application/pdf"),
    PHP("application/x-httpd-php"),
    // flash
    FLASH("application/x-shockwave-flash"),
    // form
    FORM("application/x-www-form-urlencoded"),

    // image
    BMP("image/bmp"),
    PNG("image/png"),
    JPEG("image/jpeg"),
    GIF("image/gif"),

    // video/audio
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    WAV("audio/wav"),
    /**
     * MP3 maps to audio/mpeg, while MPEG means video/mpeg.
     */
    MP3("audio/mpeg"),
    MIDI("audio/midi"),
    ;

}
