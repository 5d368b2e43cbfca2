/*
 * Describes one search hit: its ContentType, coid, title, text, pub_date, duration and image.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.content.Image
import com.elnefen.magnumapi.network.model.type.ContentType
import java.util.Date

/**
 * No field has a default, so each construction must pass all seven, even as null.
 */
data class SearchHitDataResponse(
    val type: ContentType?,
    val coid: Int?,
    val title: String?,
    val text: String?,
    val pub_date: Date?,
    val duration: Int?,
    val image: Image?
)
