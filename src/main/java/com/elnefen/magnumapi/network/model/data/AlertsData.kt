/*
 * Holds one location's alert report, with its time zones and the time of the report.
 */
package com.elnefen.magnumapi.network.model.data

import com.elnefen.magnumapi.network.model.content.weather.Alert
import java.io.Serializable
import java.util.Date

/**
 * alerts may be null, not just empty.
 */
data class AlertsData (
    val city: String,
    val state: String,
    val zip: String,
    val tz: String,
    val tz_long: String,
    val report_time: Date,
    val alerts: List<Alert>?
): Serializable
