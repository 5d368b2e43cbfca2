/*
 * Copies a home weather response into a WeatherHomeUnit, parsing numeric strings and normalising
 * the zip code.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.WeatherHomeUnitResponse
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.WeatherHomeUnit

class WeatherHomeUnitMapper : BaseMapper<WeatherHomeUnitResponse, WeatherHomeUnit> {
    override fun map(source: WeatherHomeUnitResponse): WeatherHomeUnit {
        // Zip is parsed as an integer, kept only within 0..99999 and left-padded to five digits,
        // so "2134" becomes "02134" and "123456" or "abc" becomes empty. temp, feelsLike and
        // chancePrecip stay null when unparsable, unlike alerts, which falls back to 0.
        return WeatherHomeUnit(
            zip = source.zip?.toIntOrNull()?.takeIf { it in 0..99999 }?.toString()?.padStart(5, '0') ?: "",
            alerts = source.alerts?.toIntOrNull() ?: 0,
            city = source.city ?: "",
            state = source.state ?: "",
            temp = source.temp?.toIntOrNull(),
            feelsLike = source.feels_like?.toIntOrNull(),
            conditions = source.conditions ?: "",
            radarUrl = source.radar_url ?: "",
            chancePrecip = source.chance_precip?.toIntOrNull(),
            icon = WeatherIconType.getIconType(source.icon),
            feature = source.feature,
            closings = source.closings ?: 0
        )
    }
}
