/*
 * Carries a city and zip marked Mappable, both starting null. postMap does no further work after
 * mapping.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable

data class WeatherLocationUnit(
        @field:Mappable var city: String? = null,
        @field:Mappable var zip: String? = null
) : FeedUnit(), ApiMappable {

    override fun postMap() {
    }

}
