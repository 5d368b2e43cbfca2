package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.type.UnitType

/**
 * The weather unit with its featured story.
 */
data class WeatherUnit(
    val feature: MediaStub? = null
) : FeedUnit() {
    init {
        type = UnitType.weather
    }
}
