/*
 * Collects the Friday, Saturday and Sunday forecasts into one WeatherWeekendUnit, flattening each
 * day into its day part followed by its night part. Days that are missing, already past or fail to
 * map are dropped, and the time zone fields default to empty strings.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.WeatherWeekendDayResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherWeekendUnitResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.unit.WeatherWeekendDayPart
import com.elnefen.magnumapi.network.model.unit.WeatherWeekendUnit

class WeatherWeekendUnitDataMapper : BaseMapper<WeatherWeekendUnitResponse, WeatherWeekendUnit> {

    @Throws(ApiException::class)
    override fun map(source: WeatherWeekendUnitResponse): WeatherWeekendUnit {
        return WeatherWeekendUnit(
            listOf(
                mapOrNull(java.util.Calendar.FRIDAY, source.friday),
                mapOrNull(java.util.Calendar.SATURDAY, source.saturday),
                mapOrNull(java.util.Calendar.SUNDAY, source.sunday)
            )
                .filterNotNull()
                .flatMap { day ->
                    listOf(day.first, day.second)
                }.filter {
                    // Parts are filtered one by one, so a day with a blank day description can
                    // still contribute its night part.
                    it.description.isNotBlank()
                },
            source.tz ?: "",
            source.tz_long ?: ""
        )
    }

    private fun mapOrNull(weekDay: Int, source: WeatherWeekendDayResponse?) : Pair<WeatherWeekendDayPart, WeatherWeekendDayPart>? {
        return try {
            // A missing day returns null from mapOrNull before any mapper is built.
            WeatherWeekendDayMapper(weekDay).map(source ?: return null)
        } catch (e: ApiException) {
            e.printStackTrace()
            null
        }
    }
}
