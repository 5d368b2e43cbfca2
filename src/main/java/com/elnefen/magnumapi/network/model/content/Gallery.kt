/*
 * Gallery content with top media, a display value, slides, recommended galleries and a slide
 * count, taking its image from top_media the same way Article does.
 */
package com.elnefen.magnumapi.network.model.content

/**
 * Data class equality compares the Array fields by reference, so galleries with equal but separate
 * arrays are not equal.
 */
data class Gallery(
        val top_media: Content? = null,
        val display: String? = null,

        val recommended: Array<Gallery>? = null,
        val images: Array<Content>? = null,
        val slide_count: Int = 0
) : GraffedContent() {
    override val image: Image?
        get() {
            return when(top_media) {
                is Image -> top_media
                is GraffedContent -> top_media.image
                else -> null
            }
        }
}
