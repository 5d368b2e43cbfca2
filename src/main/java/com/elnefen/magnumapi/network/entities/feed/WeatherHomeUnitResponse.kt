/*
 * Carries the weather home feed unit: location, current conditions, precipitation chance and radar
 * link as strings, plus a media feature and a closings count.
 */
package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.unit.FeedUnit

data class WeatherHomeUnitResponse(
    @Mappable
    val alerts: String? = null,
    @Mappable
    val city: String? = null,
    @Mappable
    val state: String? = null,
    @Mappable
    val zip: String? = null,
    @Mappable
    val temp: String? = null,
    @Mappable
    val icon: String? = null,
    @Mappable
    val feels_like: String? = null,
    @Mappable
    val conditions: String? = null,
    @Mappable
    val chance_precip: String? = null,
    @Mappable
    val radar_url: String? = null,
    val feature: MediaStub? = null,
    val closings: Int? = 0
) : FeedUnit(), ApiMappable {
    /**
     * The body is empty, so nothing is adjusted here.
     */
    override fun postMap() {

    }
}
