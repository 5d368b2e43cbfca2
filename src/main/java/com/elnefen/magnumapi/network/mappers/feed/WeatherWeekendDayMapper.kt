/*
 * Builds the day and night forecast parts for one weekend day, labelled relative to today, or
 * returns null once that day has passed this weekend. Today comes from Calendar.getInstance, so
 * labels depend on the default time zone and when map is called.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.WeatherWeekendDayResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.WeatherWeekendDayPart
import java.util.Calendar

/**
 * weekDay is a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, hence names are
 * looked up at weekDay minus one.
 */
class WeatherWeekendDayMapper(
    private val weekDay: Int
) : BaseMapper<WeatherWeekendDayResponse, Pair<WeatherWeekendDayPart, WeatherWeekendDayPart>?> {

    companion object {
        val WEEKDAYS_NAMES = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
    }

    @Throws(ApiException::class)
    override fun map(source: WeatherWeekendDayResponse): Pair<WeatherWeekendDayPart, WeatherWeekendDayPart>? {
        val today = java.util.Calendar.getInstance()
        val currentDay  = today.get(java.util.Calendar.DAY_OF_WEEK)
        val daysToTomorrow = 1
        val weekDayIndexOffset = 1
        // Adding a day wraps past the week's end, so on a Saturday mappingDay becomes Sunday (1).
        today.add(java.util.Calendar.DAY_OF_YEAR, daysToTomorrow)
        val mappingDay = today.get(java.util.Calendar.DAY_OF_WEEK)

        // Weekend days that have already passed are skipped
        if ((currentDay != Calendar.SATURDAY || weekDay != Calendar.FRIDAY)
            && (currentDay != Calendar.SUNDAY || weekDay == Calendar.SUNDAY)) {

            // On a Friday (6), Friday maps to "Today"/"Tonight", Saturday to "Tomorrow"/"Tomorrow
            // Night", and Sunday falls to the else branch as "Sunday"/"Sunday Night".
            val (dayName, nightName) = when (weekDay) {
                currentDay -> Pair("Today", "Tonight")
                mappingDay -> Pair("Tomorrow", "Tomorrow Night")
                else -> Pair(
                    WEEKDAYS_NAMES[weekDay - weekDayIndexOffset],
                    WEEKDAYS_NAMES[weekDay - weekDayIndexOffset] + " Night",
                )
            }

            return Pair(
                WeatherWeekendDayPart(
                    weekDay,
                    dayName,
                    source.desc_day ?: "",
                    WeatherIconType.getIconType(source.icon_day)
                ),
                WeatherWeekendDayPart(
                    weekDay,
                    nightName,
                    source.desc_night ?: "",
                    WeatherIconType.getIconType(source.icon_night)
                )
            )

        }
        // Reached on Saturday for Friday, and on Sunday for Friday or Saturday.
        return null
    }

}
