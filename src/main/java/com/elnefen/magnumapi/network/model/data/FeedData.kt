/*
 * Describes one page of a feed: its type, title, page number and units.
 */
package com.elnefen.magnumapi.network.model.data

import com.elnefen.magnumapi.network.model.unit.FeedUnit

data class FeedData(
    val type: String,
    val title: String,
    val page: Int,
    val units: List<FeedUnit>,
    val meta: Meta?
)
