/*
 * Groups weekend day parts with a short and a long timezone name. Construction sets the unit type
 * to weather_weekend.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.UnitType

data class WeatherWeekendUnit(
        val dayParts: List<WeatherWeekendDayPart>,
        val timezoneShort: String,
        val timezoneLong: String
) : FeedUnit() {
    init {
        type = UnitType.weather_weekend
    }
}
