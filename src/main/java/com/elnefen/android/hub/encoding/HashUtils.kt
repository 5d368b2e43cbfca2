/*
 * Hashes a string with SHA-256 and returns the digest as lowercase hexadecimal, two characters per
 * byte.
 */
package com.elnefen.android.hub.encoding

import java.security.MessageDigest

object HashUtils {
    private const val SHA_256 = "SHA-256"
    private const val HEX_CHARS = "0123456789abcdef"

    fun sha256(input: String): String {
        return hashString(SHA_256, input)
    }

    internal fun hashString(type: String, input: String): String {
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // The mask after the shift strips sign extension, so byte -1 becomes "ff".
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }

}
