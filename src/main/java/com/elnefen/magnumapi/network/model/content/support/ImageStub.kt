package com.elnefen.magnumapi.network.model.content.support

import java.io.Serializable

/**
 * Width and height default to 0 when not recorded, and aspectRatio then reports 0.
 */
data class ImageStub(
        /**
         * Image URL
         */
        val url: String? = null,

        /**
         * Recorded image width.
         */
        val w: Int = 0,

        /**
         * Recorded image height.
         */
        val h: Int = 0,

        /**
         * Image copyright text.
         */
        val copyright: String? = null,

        /**
         * An alternative animated gif image.
         */
        val gif: AnimeStub? = null,

        /**
         * An alternative WebP image
         */
        val webp: AnimeStub? = null,

        /**
         * Alt text for the image.
         */
        val alt_text: String? = null
) : Serializable {

    /**
     * Aspect ratio (width / height) of this image, or 0 when the height is unknown.
     */
    val aspectRatio: Float
        get() {
            return try {
                // A zero height would give Infinity or NaN from float division instead of an
                // exception, so it maps to 0. For example, 640 x 480 gives about 1.33.
                if (h == 0) 0f else w.toFloat() / h
            } catch (e: Exception) {
                0f
            }
        }
}
