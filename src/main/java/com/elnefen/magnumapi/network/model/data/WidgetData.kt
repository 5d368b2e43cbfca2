/*
 * Bundles one location's station, place, icon, conditions and temperature into an immutable
 * Serializable value.
 */
package com.elnefen.magnumapi.network.model.data

import com.elnefen.magnumapi.network.model.content.widget.WidgetAlerts
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit

import java.io.Serializable

/**
 * Temperature stays a String, and alerts and top_story default to null when they are omitted.
 */
data class WidgetData (
    val station:String,
    val zip:String,
    val icon: WeatherIconType,
    val conditions: String,
    val city: String,
    val state:String,
    val temp:String,
    val alerts:WidgetAlerts? = null,
    val top_story:TopStoryUnit? = null
    ): Serializable
