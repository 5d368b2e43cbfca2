/*
 * Carries an extended weather carousel feed unit: a text tab, a list of extended items and two
 * time zone strings, all nullable and marked @Mappable.
 */
package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable
import com.elnefen.magnumapi.network.model.unit.FeedUnit

data class WeatherExtendedCarouselUnitResponse(
    @Mappable
    val text: WeatherExtendedCarouselTextTabResponse?,
    @Mappable
    val extended: List<WeatherExtendedCarouselExtendedItemResponse>?,
    @Mappable
    val tz: String?,
    @Mappable
    val tz_long: String?
) : FeedUnit(), ApiMappable {
    /**
     * The body is empty, so nothing is adjusted here.
     */
    override fun postMap() {

    }
}
