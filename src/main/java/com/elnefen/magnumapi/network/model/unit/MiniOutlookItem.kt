/*
 * One serializable day-part outlook entry; temperature and precipitation chance default to 0 and
 * the icon to unknown.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.WeatherIconType

import java.io.Serializable

data class MiniOutlookItem(
    val dayPart: WeatherDayPart,
    val temp: Int = 0,
    val icon: WeatherIconType = WeatherIconType.unknown,
    val chancePrecip: Int = 0,
) : Serializable
