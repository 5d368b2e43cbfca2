package com.elnefen.magnumapi.network.model.content

/**
 * Special Content item for displaying webviews.
 */

data class WebviewContent(
        val html: String? = null
) : Content()
