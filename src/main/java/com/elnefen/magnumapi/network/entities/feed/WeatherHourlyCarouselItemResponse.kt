package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable

/**
 * One hour of the hourly carousel; every value may be a "$dewy-..." placeholder.
 */
data class WeatherHourlyCarouselItemResponse(
    @Mappable val time: String?,
    @Mappable val temp: String?,
    @Mappable val icon: String?,
    @Mappable val sky: String?,
    @Mappable val feels_like: String?,
    @Mappable val chance_precip: String?
) : ApiMappable {
    override fun postMap() {}
}
