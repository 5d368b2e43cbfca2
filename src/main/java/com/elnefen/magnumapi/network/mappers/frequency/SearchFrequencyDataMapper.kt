/*
 * Builds SearchFrequencyData from a search response by converting each video with
 * SearchFrequencyVideoMapper, while total and meta pass through unchanged.
 */
package com.elnefen.magnumapi.network.mappers.frequency

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.SearchFrequencyDataResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.frequency.SearchFrequencyData

class SearchFrequencyDataMapper : BaseMapper<SearchFrequencyDataResponse, SearchFrequencyData> {
    override fun map(source: SearchFrequencyDataResponse): SearchFrequencyData {
        val videoMapper = SearchFrequencyVideoMapper()
        return SearchFrequencyData(
            videos = source.videos.makeSafe().mapNotNull {
                // A video whose mapping throws ApiException is dropped instead of failing the
                // whole search, and mapped videos with a blank media_url are then removed.
                try {
                    videoMapper.map(it)
                } catch (e: ApiException) {
                    null
                }
            }.filter { it.media_url.isNotBlank() },
            total = source.total,
            meta = source.meta
        )
    }
}
