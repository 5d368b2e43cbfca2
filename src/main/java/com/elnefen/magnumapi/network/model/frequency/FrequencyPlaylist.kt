/*
 * Pairs an optional title with an optional list of Playlist entries.
 */
package com.elnefen.magnumapi.network.model.frequency

import java.io.Serializable

data class FrequencyPlaylist(
    val title: String?,
    val playlist: List<Playlist>?
): Serializable
