package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable

/**
 * The day and night text of one day; every value may be a "$dewy-..." placeholder.
 */
data class WeatherExtendedCarouselTextItemResponse(
    @Mappable val day: String?,
    @Mappable val desc_day: String?,
    @Mappable val desc_night: String?
) : ApiMappable {
    override fun postMap() {}
}
