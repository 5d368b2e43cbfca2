/*
 * Carries a home weather summary as a feed unit: location, current readings, counts of alerts and
 * closings, and an optional media stub. Temperature, feels-like and precipitation chance have no
 * defaults, so every caller must pass them, even if only as null.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.type.WeatherIconType

data class WeatherHomeUnit(
    val alerts: Int = 0,
    val city: String = "",
    val state: String = "",
    val zip: String = "",
    val temp: Int?,
    val icon: WeatherIconType = WeatherIconType.unknown,
    val feelsLike: Int?,
    val conditions: String = "",
    val chancePrecip: Int?,
    val radarUrl: String = "",
    val feature: MediaStub? = null,
    val closings: Int = 0
) : FeedUnit(){
    /**
     * Sets the inherited type field during construction, so each instance is tagged weather_home
     * without the caller setting it.
     */
    init {
        type = UnitType.weather_home
    }
}
