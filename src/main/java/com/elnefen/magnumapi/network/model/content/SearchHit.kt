package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.type.ContentType
import java.io.Serializable
import java.util.Date

/**
 * Type, id, title and text are always required; publication date, duration and image may be null
 * and must be checked before use.
 */
data class SearchHit(

        /**
         * Data cat related to this content.
         */
        val type: ContentType,

        /**
         * content id
         */
        val coid: Int,

        /**
         * Headline title.
         */
        val title: String,

        /**
         * Subhead text.
         */
        val text: String,

        /**
         * Date and time of publication.
         */
        val pub_date: Date?,

        /**
         * Video duration.
         */
        val duration: Int?,

        val image: Image?
) : Serializable
