/*
 * Describes one video rendition by type, URL, rate, size, codec and dimensions, numbers defaulting
 * to zero.
 */
package com.elnefen.magnumapi.network.model.content.support

import java.io.Serializable

data class VideoFlavor(
        val type: String? = null,
        val url: String? = null,
        val rate: Int = 0,
        val size: Int = 0,
        val codec: String? = null,
        val w: Int = 0,
        val h: Int = 0
) : Serializable {
    companion object {

        /**
         * Plain vals rather than const, so each format name is read through a getter.
         */
        val FORMAT_M3U8 = "m3u8"
        val FORMAT_MP4_HD = "mp4_hd"
        val FORMAT_MP4_SD = "mp4_sd"
    }
}
