/*
 * Holds one alert's fields; every field is nullable, so consumers must handle absent values.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.type.ContentType

data class NewsAlertResponse(
    val title: String?,
    val dest: String?,
    val count: Int?,
    val coid: Int?,
    val type: ContentType?,
    val text: String?
)
