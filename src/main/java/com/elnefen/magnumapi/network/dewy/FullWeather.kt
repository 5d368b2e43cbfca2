/*
 * Nested data classes describe a weather payload: Response wraps BodyResponse, which holds
 * location fields, one CurrentResponse, and daily and hourly lists, and derives sunrise and sunset
 * from the daily list.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.type.WeatherIconType

interface FullWeather {
    data class Response(val data: BodyResponse)

    data class BodyResponse(
        val city: String,
        val state: String,
        val zip: String,
        val tz: String,
        val tz_long: String,
        val current: CurrentResponse,
        val daily: List<DailyResponse>,
        val hourly: List<HourlyResponse>,
        val alerts_count: Int
    ) {
        /**
         * Taken from the first daily entry; an empty daily list gives an empty string instead of
         * throwing, and sunset below works the same way.
         */
        val sunrise: String
            get() = daily.getOrNull(0)?.sunrise ?: ""

        val sunset: String
            get() = daily.getOrNull(0)?.sunset ?: ""
    }

    data class CurrentResponse(
        val wind_chill_f: Int,
        val heat_index_f: Int,
        val icon_name: WeatherIconType = WeatherIconType.unknown,
        val sky: String = "",
        val temp_f: Int,
        val when_will_it_rain: String?
    )

    data class DailyResponse(
        val day: String,
        val high_f: Int,
        val icon_name: String,
        val sunrise: String,
        val sunset: String
    )

    data class HourlyResponse(val hour_display: String, val temp_f: Int, val icon_name: String)
}
