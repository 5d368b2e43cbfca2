/*
 * Holds one page of search hits with total, types and sort; only total defaults, to 0.
 */
package com.elnefen.magnumapi.network.dewy

data class SearchHitsDataResponse(
    val page: Int?,
    val hits: List<SearchHitDataResponse>?,
    val total: Int = 0,
    val types: String?,
    val sort: String?
)
