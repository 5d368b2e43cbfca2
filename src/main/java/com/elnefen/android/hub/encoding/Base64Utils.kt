/*
 * Encodes a string's bytes (UTF-8 by default) as Base64 on a single line, because NO_WRAP adds no
 * line breaks.
 */
package com.elnefen.android.hub.encoding

import android.util.Base64

import java.nio.charset.Charset

fun encode64(str: String, charset: Charset = Charsets.UTF_8): String {
    return Base64.encodeToString(str.toByteArray(charset), Base64.NO_WRAP)
}

fun String.toBase64() = encode64(this)
