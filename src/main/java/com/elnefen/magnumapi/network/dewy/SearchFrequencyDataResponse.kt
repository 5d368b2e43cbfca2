/*
 * Groups video search results with their total and meta; only total has a default, 0.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.data.Meta

data class SearchFrequencyDataResponse(
    val videos: List<SearchVideoDataResponse>?,
    val total: Int = 0,
    val meta: Meta?
)
