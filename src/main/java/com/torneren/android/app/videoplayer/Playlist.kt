/*
 * Serializable list of playable items plus an optional preroll tag.
 */
package com.torneren.android.app.videoplayer

import java.io.Serializable

data class Playlist(
    val items: List<PlaylistItem>,
    val prerollTag: String?) : Serializable
