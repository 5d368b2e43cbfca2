/*
 * Converts a raw news alert into the model, filling missing fields with defaults: empty title and
 * text, zero count and coid, and the unknown content type.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.magnumapi.network.dewy.NewsAlertResponse
import com.elnefen.magnumapi.network.model.content.NewsAlert
import com.elnefen.magnumapi.network.model.type.ContentType

class NewsAlertMapper : BaseMapper<NewsAlertResponse, NewsAlert> {

    override fun map(source: NewsAlertResponse): NewsAlert {
        return NewsAlert(
            title = source.title.orEmpty(),
            dest = source.dest,
            count = source.count ?: 0,
            coid = source.coid ?: 0,
            text = source.text.orEmpty(),
            type = source.type ?: ContentType.unknown
        )
    }

}
