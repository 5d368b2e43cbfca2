/*
 * Maps one hourly forecast response into a WeatherHourlyCarouselItem, defaulting each missing or
 * unparsable field.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.WeatherHourlyCarouselItemResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.WeatherHourlyCarouselItem

class WeatherHourlyCarouselItemMapper : BaseMapper<WeatherHourlyCarouselItemResponse, WeatherHourlyCarouselItem> {
    @Throws(ApiException::class)
    override fun map(source: WeatherHourlyCarouselItemResponse): WeatherHourlyCarouselItem {
        // temperature and feelsLike become 0 when absent or non-numeric, and chance of
        // precipitation is clamped to 0..100, so "-5" gives 0 and "120" gives 100.
        return WeatherHourlyCarouselItem(
            time = source.time ?: "",
            temperature = source.temp?.toIntOrNull() ?: 0,
            icon = WeatherIconType.getIconType(source.icon),
            sky = source.sky ?: "",
            feelsLike = source.feels_like?.toIntOrNull() ?: 0,
            chanceOfPrecipitation = source.chance_precip?.toIntOrNull()?.coerceIn(0..100) ?: 0
        )
    }
}
