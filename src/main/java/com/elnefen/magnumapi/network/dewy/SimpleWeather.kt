/*
 * Holds one place's weather report: city, state, zip, time zones, a current reading, an alert
 * count and a nullable report time.
 */
package com.elnefen.magnumapi.network.dewy

import java.io.Serializable
import java.util.Date

data class SimpleWeather(
        val city: String,
        val state: String,
        val zip: String,
        val tz: String,
        val tz_long: String,
        val report_time: Date?,
        val current: CurrentWeather,
        val alerts_count: Int
) : Serializable
