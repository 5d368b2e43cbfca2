/*
 * Carries the hourly weather carousel feed unit as a nullable, @Mappable list of hour items.
 */
package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable
import com.elnefen.magnumapi.network.model.unit.FeedUnit

data class WeatherHourlyCarouselUnitResponse(
    @Mappable
    val hours: List<WeatherHourlyCarouselItemResponse>?
) : FeedUnit(), ApiMappable {
    /**
     * The body is empty, so hours is left as given.
     */
    override fun postMap() {


    }
}
