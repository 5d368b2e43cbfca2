/*
 * A feed unit holding an optional title and media stubs plus display flags; every field defaults
 * to null or false.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.MediaStub

data class TabUnit(
    val title: String? = null,
    val media: Array<MediaStub>? = null,
    val filmstrip: Boolean = false,
    val show_thumbs_right: Boolean = false,
    val show_numbers: Boolean = false,
    val show_more: Boolean = false,
    val scrollable: Boolean = false

) : FeedUnit()
