/*
 * Wraps the hourly forecast items as a feed unit, and the init block tags each instance
 * weather_hourly_carousel.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.UnitType

data class WeatherHourlyCarouselUnit(
    val hours: List<WeatherHourlyCarouselItem>
): FeedUnit() {
    init {
        type = UnitType.weather_hourly_carousel
    }
}
