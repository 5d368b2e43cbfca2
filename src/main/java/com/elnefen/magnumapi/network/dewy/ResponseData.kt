/*
 * Holds one response shape whose optional fields cover paging, content, alert bar, nowcast, feed
 * units, search hits, closings and location, so a caller reads only the fields its request fills.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.data.NowcastData
import com.elnefen.magnumapi.network.model.unit.FeedUnit

/**
 * Defaults differ by field: page and has_next are nullable yet default to 0 and false, and total
 * and count are non-null Ints defaulting to 0, so those two never need null checks; every other
 * field defaults to null.
 */
data class ResponseData(
    val type: String? = null,
    val title: String? = null,
    val page: Int? = 0,
    val has_next: Boolean? = false,
    val content: Content? = null,
    val alertbar: AlertBarResponse? = null,
    val nowcast: NowcastData? = null,
    val units: List<FeedUnit>? = null,
    val hits: List<SearchHitDataResponse>? = null,
    val total: Int = 0,
    val types: String? = null,
    val sort: String? = null,
    val meta: Meta? = null,
    val count: Int = 0,
    val closings: List<ClosingResponse>? = null,
    val search_message: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
)
