/*
 * Pairs a list of videos with a separate total count and nullable metadata.
 */
package com.elnefen.magnumapi.network.model.frequency

import com.elnefen.magnumapi.network.model.data.Meta

data class SearchFrequencyData(
    val videos: List<SearchFrequencyVideo>,
    val total: Int,
    val meta: Meta?
)
