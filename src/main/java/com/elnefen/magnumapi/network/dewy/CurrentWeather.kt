package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.model.type.WeatherIconType
import java.io.Serializable

/**
 * Current conditions of the simple weather; serializable because SimpleWeather is.
 */
data class CurrentWeather(
        val temp_f: Int,
        val icon_name: WeatherIconType = WeatherIconType.unknown
) : Serializable
