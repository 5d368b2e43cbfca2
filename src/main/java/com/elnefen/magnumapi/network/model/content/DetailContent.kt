/*
 * Abstract base for full content pages that adds a title, author, display text, an ad flag and an
 * integer list next_v2 to Content.
 */
package com.elnefen.magnumapi.network.model.content

abstract class DetailContent(
        var title: String? = null,
        var work_type: String? = null,

        var subtitle: String? = null,
        var author: Author? = null,
        var dek: String? = null,
        var dateline: String? = null,

        var show_ads: Boolean = false,

        var next_v2: List<Int>? = null
) : Content()
{
    /**
     * Left to subclasses; Article and Gallery both derive it from their top_media.
     */
    abstract val image: Image?
}
