/*
 * Content that describes a related item by its ContentType, title and an ImageStub rather than a
 * full Image; all three may be null.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.elnefen.magnumapi.network.model.type.ContentType

data class Related(
        val related_type: ContentType? = null,
        val title: String? = null,
        val image: ImageStub? = null
) : Content()
