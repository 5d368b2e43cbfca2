/*
 * Serializable description of one playable entry.
 */
package com.torneren.android.app.videoplayer

import java.io.Serializable
import java.util.Date

data class PlaylistItem(
    val title: String,
    val subtitle: String? = null,
    val url: String,
    val isLive: Boolean,
    val date: Date? = null,
    val id: Int? = null,
    val isNowcast: Boolean = false,
    val sourceContent: Any? = null,

) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var startAtTimeMs: Long? = null

}
