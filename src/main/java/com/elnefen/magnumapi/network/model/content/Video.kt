/*
 * Represents video content as GraffedContent, adding optional playback details that default to
 * null.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.content.support.VideoFlavor

data class Video(
        val duration: Int? = null,
        val flavors: List<VideoFlavor>? = null,
        val playlist: List<PlaylistItemResponse>? = null
) : GraffedContent() {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore the image.
     */
    override var image: Image? = null
}
