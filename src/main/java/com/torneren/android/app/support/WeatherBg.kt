package com.torneren.android.app.support

/**
 * The weather backgrounds the app has, one per group of weather conditions.
 */
object WeatherBg {
    enum class WeatherBgGroup {
        clear, clearnight, cloudy, fog, nt_cloudy, partly_cloudy, rain, snow, snowchances, sunny, sunset, thunderstorm
    }
}
