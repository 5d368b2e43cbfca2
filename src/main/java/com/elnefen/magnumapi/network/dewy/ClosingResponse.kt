/*
 * Groups institutions under an optional single letter; both fields nullable.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.content.weather.Institution

data class ClosingResponse(
    val letter: Char?,
    val institutions: List<Institution>?,
)
