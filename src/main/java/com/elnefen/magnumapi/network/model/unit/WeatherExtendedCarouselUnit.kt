/*
 * A feed unit holding the text and extended forecast item lists.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.UnitType

data class WeatherExtendedCarouselUnit(
    val textTab: List<WeatherExtendedCarouselTextDayPartItem>,
    val extendedTab: List<WeatherExtendedCarouselExtendedItem>
) : FeedUnit() {
    /**
     * Sets the inherited type field to weather_extended_carousel when the unit is constructed.
     */
    init {
        type = UnitType.weather_extended_carousel
    }
}
