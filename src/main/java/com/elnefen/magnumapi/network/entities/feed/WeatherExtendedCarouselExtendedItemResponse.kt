package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable

/**
 * One day of the extended forecast; every value may be a "$dewy-..." placeholder.
 */
data class WeatherExtendedCarouselExtendedItemResponse(
    @Mappable val day: String?,
    @Mappable val date: String?,
    @Mappable val icon: String?,
    @Mappable val sky: String?,
    @Mappable val high: String?,
    @Mappable val low: String?,
    @Mappable val chance_precip: String?
) : ApiMappable {
    override fun postMap() {}
}
