/*
 * The four periods a mini outlook row's day_part can name.
 */
package com.elnefen.magnumapi.network.model.unit

enum class WeatherDayPart {
    TODAY,
    TONIGHT,
    TOMORROW,
    TOMORROW_NIGHT
}
