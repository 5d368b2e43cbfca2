/*
 * Converts a weather lead response, whose numbers arrive as strings, into a WeatherLeadUnit, with
 * empty strings, zero or null where values are missing or unparseable. Zip is range-checked and
 * zero-padded, sunrise and sunset go through prettifyTime, and a mini outlook failure is logged
 * and swallowed so the rest still maps.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.WeatherLeadUnitResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.WeatherLeadUnit
import java.util.Locale

class WeatherLeadUnitMapper(
    private val tzLong: String?
) : BaseMapper<WeatherLeadUnitResponse, WeatherLeadUnit> {

    @Throws(ApiException::class)
    override fun map(source: WeatherLeadUnitResponse): WeatherLeadUnit {
        // Arguments are positional, so their order must match the WeatherLeadUnit constructor; zip
        // "1234" becomes "01234", while "123456" or "abc" becomes "".
        return WeatherLeadUnit(
            source.alerts?.toIntOrNull() ?: 0,
            source.city ?: "",
            source.state ?: "",
            source.zip?.toIntOrNull()
                ?.let { if (it in 0..99999) it else null }
                ?.toString()?.padStart(5, '0') ?: "",
            source.temp?.toIntOrNull(),
            tzLong,
            WeatherIconType.getIconType(source.icon),
            source.feels_like?.toIntOrNull(),
            source.conditions ?: "",
            source.chance_precip?.toIntOrNull(),
            source.wind_direction,
            source.wind_speed?.toIntOrNull(),
            source.humidity?.toIntOrNull(),
            prettifyTime(source.sunrise),
            prettifyTime(source.sunset),
            source.record_high?.toIntOrNull(),
            source.record_low?.toIntOrNull(),
            source.radar_url ?: "",
            source.feature,
            try {
                // An ApiException here is printed and replaced by an empty list rather than
                // failing the whole map call.
                MiniOutlookListMapper().map(source.mini_outlook)
            } catch (e: ApiException) {
                e.printStackTrace()
                null
            } ?: emptyList(),
            source.closings ?: 0
        )
    }

    // Normalizes a time like "7:05AM" to "7:05 a.m."; returns the input unchanged if it can't be parsed
    private fun prettifyTime(time: String?) : String? {
        if (time == null || time.isBlank()) return null
        // Dots are stripped before searching, so both "7:05AM" and "7:05a.m." find "am", which
        // later becomes "a.m.".
        val abbrIndex = time.lowercase(Locale.US).replace(".", "").findAnyOf(listOf("am", "pm"))
        // Only the first two colon parts are used, trimmed of non-digit ends: "7:05AM" gives 7 and
        // 5, the minute pads to "05", giving "7:05 a.m."; a non-numeric part returns the input
        // unchanged.
        return time
            .split(":")
            .takeIf { it.size > 1 }
            ?.subList(0, 2)
            ?.map { substr ->
                substr.dropWhile { !it.isDigit() }.dropLastWhile { !it.isDigit() }
            }
            ?.map { it.toIntOrNull() }
            ?.filterNotNull()
            ?.takeIf { it.size == 2 }
            ?.mapIndexed { index, i ->
                if (index != 0 && i < 10)
                    "0$i"
                else
                    i.toString()
            }
            ?.run {
                "${this[0]}:${this[1]} ${abbrIndex?.second?.replace("m", ".m.") ?: ""}".trim()
            } ?: time
    }
}
