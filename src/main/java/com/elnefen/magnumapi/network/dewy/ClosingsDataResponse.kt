/*
 * Holds closing groups and a search message, either of which may be null.
 */
package com.elnefen.magnumapi.network.dewy

data class ClosingsDataResponse(
    val closings: List<ClosingResponse>?,
    val search_message: String?,
)
