/*
 * Pairs a day alias and a day part with their description text.
 */
package com.elnefen.magnumapi.network.model.unit

data class WeatherExtendedCarouselTextDayPartItem(
    val weekDayAlias: UserFriendlyWeekDayAlias,
    val dayPart: DayPart,
    val description: String
)
