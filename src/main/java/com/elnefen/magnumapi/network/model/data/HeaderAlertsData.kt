/*
 * Groups an alert bar with optional weather and nowcast data.
 */
package com.elnefen.magnumapi.network.model.data

import com.elnefen.magnumapi.network.dewy.SimpleWeather
import com.elnefen.magnumapi.network.model.content.AlertBarData
import java.io.Serializable

/**
 * Only alertbar is non-null.
 */
data class HeaderAlertsData(
    val alertbar: AlertBarData,
    val weather: SimpleWeather?,
    val nowcast: NowcastData?
) : Serializable
