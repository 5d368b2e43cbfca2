/*
 * One day's forecast entry: day aliases, a month-day string, icon, sky text, high and low
 * temperature and precipitation chance, all required.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.WeatherIconType

data class WeatherExtendedCarouselExtendedItem(
    val weekDay: UserFriendlyWeekDayAlias,
    val weekDayAlias: UserFriendlyWeekDayAlias,
    val monthAndDay: String,
    val weatherIcon: WeatherIconType,
    val skyCondition: String,
    val temperatureHigh: Int,
    val temperatureLow: Int,
    val chanceOfPrecipitation: Int
)
