/*
 * Converts one raw search hit into the model, defaulting a missing type to unknown, coid to 0, and
 * title and text to empty.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.magnumapi.network.dewy.SearchHitDataResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.model.content.SearchHit
import com.elnefen.magnumapi.network.model.type.ContentType

class SearchHitMapper : BaseMapper<SearchHitDataResponse, SearchHit> {

    @Throws(ApiException::class)
    override fun map(source: SearchHitDataResponse): SearchHit {
        return SearchHit(
            type = source.type ?: ContentType.unknown,
            coid = source.coid ?: 0,
            title = source.title.orEmpty(),
            text = source.text.orEmpty(),
            pub_date = source.pub_date,
            duration = source.duration,
            image = source.image,
        )
    }

}
