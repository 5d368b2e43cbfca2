/*
 * Maps a page of search results with SearchHitMapper, keeping only hits that have a title and a
 * known type, and carries over the page, sort, types and total metadata.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.SearchHitsDataResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.model.data.SearchHitsData
import com.elnefen.magnumapi.network.model.type.ContentType

class SearchHitsDataMapper : BaseMapper<SearchHitsDataResponse, SearchHitsData> {

    @Throws(ApiException::class)
    override fun map(source: SearchHitsDataResponse): SearchHitsData {
        val mapper = SearchHitMapper()
        val mappedItems = source.hits.makeSafe().mapNotNull {
            try {
                mapper.map(it)
            } catch (ex: ApiException) {
                null
            }
        }.filter { it.title.isNotBlank() && it.type != ContentType.unknown }
        return SearchHitsData(
            hits = mappedItems,
            page = source.page ?: 1,
            sort = source.sort.orEmpty(),
            types = source.types.orEmpty(),
            total = source.total,
        )
    }

}
