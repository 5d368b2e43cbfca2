/*
 * Holds the data for a lead weather feed item: location, current readings, records, outlook items,
 * and alert and closing counts. Construction sets the unit type to weather_lead.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.type.WeatherIconType

/**
 * Nullable readings such as temp, humidity and sunrise have no default value, so every constructor
 * call must pass them, even if only as null.
 */
data class WeatherLeadUnit(
        val alerts: Int = 0,
        val city: String = "",
        val state: String = "",
        val zip: String = "00000",
        val temp: Int?,
        val tz_long: String?,
        val icon: WeatherIconType = WeatherIconType.unknown,
        val feelsLike: Int?,
        val conditions: String = "",
        val chancePrecip: Int?,
        val windDirection: String?,
        val windSpeed: Int?,
        val humidity: Int?,
        val sunrise: String?,
        val sunset: String?,
        val recordHigh: Int?,
        val recordLow: Int?,
        val radarUrl: String = "",
        val feature: MediaStub? = null,
        val miniOutlook: List<MiniOutlookItem> = emptyList(),
        val closings: Int = 0
) : FeedUnit() {
    init {
        type = UnitType.weather_lead
    }
}
