/*
 * Combines a primary stream, schedules, playlists and metadata, none of which may be null.
 */
package com.elnefen.magnumapi.network.model.frequency

import com.elnefen.magnumapi.network.model.data.Meta

data class FrequencyData(
    val primary_stream: FrequencyPrimaryStream,
    val schedule: List<FrequencySchedule>,
    val playlists: List<FrequencyPlaylist>,
    val meta: Meta
)
