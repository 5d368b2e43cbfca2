/*
 * Bundles a primary stream with its schedule entries, playlists and meta. Every field is nullable,
 * so callers must check each part, lists included, before use.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.frequency.FrequencyPlaylist
import com.elnefen.magnumapi.network.model.frequency.FrequencyPrimaryStream
import com.elnefen.magnumapi.network.model.frequency.FrequencySchedule

data class FrequencyMainResponse(
    val primary_stream: FrequencyPrimaryStream?,
    val schedule: List<FrequencySchedule>?,
    val playlists: List<FrequencyPlaylist>?,
    val meta: Meta?
)
