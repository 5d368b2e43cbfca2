/*
 * Maps one searched video response to the app's model, copying only its media URL.
 */
package com.elnefen.magnumapi.network.mappers.frequency

import com.elnefen.magnumapi.network.dewy.SearchVideoDataResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.frequency.SearchFrequencyVideo

/**
 * A missing media_url becomes "", which SearchFrequencyDataMapper then drops.
 */
class SearchFrequencyVideoMapper : BaseMapper<SearchVideoDataResponse, SearchFrequencyVideo> {
    /**
     * The result never holds a null media_url, so the model's field can stay non-null.
     */
    @Throws(ApiException::class)
    override fun map(source: SearchVideoDataResponse): SearchFrequencyVideo =
        SearchFrequencyVideo(media_url = source.media_url.orEmpty())
}
