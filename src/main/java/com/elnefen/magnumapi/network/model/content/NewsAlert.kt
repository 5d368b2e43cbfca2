/*
 * A Serializable alert that is not a Content subclass: title is required, dest is nullable, and
 * type falls back to ContentType.unknown.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.type.ContentType

import java.io.Serializable

data class NewsAlert(val title: String,
                     val dest: String?,
                     val count: Int = 0,
                     val coid: Int = 0,
                     val type: ContentType = ContentType.unknown,
                     val text: String = "") : Serializable
