package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable

/**
 * The text tab of the extended carousel: one entry per day.
 */
data class WeatherExtendedCarouselTextTabResponse(
    @Mappable val days: List<WeatherExtendedCarouselTextItemResponse>?
) : ApiMappable {
    override fun postMap() {}
}
