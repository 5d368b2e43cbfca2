/*
 * Wraps one SimpleWeather under a single non-null data field.
 */
package com.elnefen.magnumapi.network.dewy

import java.io.Serializable

data class SimpleWeatherResponse(
        val data: SimpleWeather
) : Serializable
