package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.android.hub.LOG_TAG
import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.entities.feed.HurricaneThreatMeterUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherExtendedCarouselUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherHomeUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherHourlyCarouselUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherLeadUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherWeekendUnitResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.SectionUnit

/**
 * Turns the units as parsed (weather units arrive as their *Response classes) into the app's
 * units. Null units (unknown types) are dropped, and so is a unit whose mapping throws
 * ApiException. Sections get their own units mapped the same way; other units pass unchanged.
 */
class FeedListMapper(private val tzLong: String?) : BaseMapper<List<FeedUnit?>?, List<FeedUnit>> {

    override fun map(source: List<FeedUnit?>?): List<FeedUnit> =
        source.makeSafe().mapNotNull { unit ->
            try {
                mapUnit(unit)
            } catch (e: ApiException) {
                println("$LOG_TAG W: dropped ${unit.type} unit: ${e.message}")
                null
            }
        }

    private fun mapUnit(unit: FeedUnit): FeedUnit = when (unit) {
        is WeatherLeadUnitResponse -> WeatherLeadUnitMapper(tzLong).map(unit)
        is WeatherHomeUnitResponse -> WeatherHomeUnitMapper().map(unit)
        is WeatherHourlyCarouselUnitResponse -> WeatherHourlyCarouselUnitMapper().map(unit)
        is WeatherWeekendUnitResponse -> WeatherWeekendUnitDataMapper().map(unit)
        is WeatherExtendedCarouselUnitResponse -> WeatherExtendedCarouselUnitMapper().map(unit)
        is HurricaneThreatMeterUnitResponse -> HurricaneThreatMeterUnitMapper().map(unit)
        is SectionUnit -> unit.apply { units = map(units) }
        else -> unit
    }
}
