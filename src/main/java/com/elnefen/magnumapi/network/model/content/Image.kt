package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.elnefen.magnumapi.network.model.type.ContentType

data class Image(
        val title: String? = null,
        val crops: Map<String, ImageStub>? = null,
        val copyright: String? = null,
        var slide_image_link: String? = null,
        var slide_image_link_title: String? = null,
        val alt_text: String? = null
) : Content() {
    /**
     * Each Image sets the inherited type to ContentType.image when it is constructed.
     */
    init {
        type = ContentType.image
    }

}
