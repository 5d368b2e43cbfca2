/*
 * Weather alert record whose start and end times stay unparsed strings; Java-serializable.
 */
package com.elnefen.magnumapi.network.model.content.weather

import java.io.Serializable

data class Alert(
    val type: String,
    val text: String,
    val start_time_utc: String,
    val end_time_utc: String
) : Serializable
