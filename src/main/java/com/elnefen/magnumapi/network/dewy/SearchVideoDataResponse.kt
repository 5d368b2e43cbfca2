package com.elnefen.magnumapi.network.dewy

/**
 * One video of a frequency search; media_url may be missing.
 */
data class SearchVideoDataResponse(
    val media_url: String?
)
