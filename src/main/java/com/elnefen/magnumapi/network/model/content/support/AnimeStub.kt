package com.elnefen.magnumapi.network.model.content.support

import java.io.Serializable

/**
 * Used to denote a different formatted image
 */

data class AnimeStub(
        val url: String? = null,
        val w: Int = 0,
        val h: Int = 0
) : Serializable {
    /**
     * Aspect ratio (width / height) of this image, or 0 when the height is unknown.
     */
    val aspectRatio: Float
        get() {
            return try {
                // Float division by zero gives Infinity or NaN rather than throwing, so this check
                // is what yields 0. For example, 1200 x 800 gives 1.5.
                if (h == 0) 0f else w.toFloat() / h
            } catch (e: Exception) {
                0f
            }
        }
}
