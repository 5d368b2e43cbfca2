package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable

/**
 * One row of the weather lead's mini outlook. day_part names a WeatherDayPart ("today",
 * "tonight", "tomorrow", "tomorrow_night"); every value may be a "$dewy-..." placeholder.
 */
data class MiniOutlookItemResponse(
    @Mappable val day_part: String?,
    @Mappable val temp: String?,
    @Mappable val icon: String?,
    @Mappable val chance_precip: String?
) : ApiMappable {
    override fun postMap() {}
}
