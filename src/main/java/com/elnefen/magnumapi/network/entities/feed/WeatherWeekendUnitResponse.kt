/*
 * Groups the Friday, Saturday and Sunday entries with two time zone strings into one FeedUnit, all
 * marked @Mappable.
 */
package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable
import com.elnefen.magnumapi.network.model.unit.FeedUnit

/**
 * No property has a default, so every construction passes all five values, though any may be null.
 */
data class WeatherWeekendUnitResponse(
    @Mappable val friday: WeatherWeekendDayResponse?,
    @Mappable val saturday: WeatherWeekendDayResponse?,
    @Mappable val sunday: WeatherWeekendDayResponse?,
    @Mappable val tz: String?,
    @Mappable val tz_long: String?
) : FeedUnit(), ApiMappable {
    override fun postMap() {}
}
