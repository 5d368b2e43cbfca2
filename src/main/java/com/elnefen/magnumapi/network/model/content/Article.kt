/*
 * Article content whose image comes from its top media. An Image is used directly, a
 * GraffedContent passes on its own image, and any other content or null yields no image.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.data.Meta

open class Article(
    val top_media: Content? = null,
    var top_media_metadata: Meta? = null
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
