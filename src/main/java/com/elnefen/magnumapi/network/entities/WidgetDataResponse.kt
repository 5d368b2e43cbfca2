/*
 * Holds widget data as nullable fields that default to null: station, place and weather strings,
 * alerts, and a top story. The six Mappable fields (zip, icon, conditions, city, state, temp) are
 * vars, so they can be reassigned after construction.
 */
package com.elnefen.magnumapi.network.entities

import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.Mappable
import com.elnefen.magnumapi.network.model.content.widget.WidgetAlerts
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import java.io.Serializable

data class WidgetDataResponse(
        val station: String? = null,
        @field:Mappable
        var zip: String? = null,
        @field:Mappable
        var icon: String? = null,
        @field:Mappable
        var conditions: String? = null,
        @field:Mappable
        var city: String? = null,
        @field:Mappable
        var state: String? = null,
        @field:Mappable
        var temp: String? = null,
        val alerts: WidgetAlerts? = null,
        val top_story: FeedUnit? = null
) : Serializable, ApiMappable {
    /**
     * This override has an empty body, so calling it changes no field.
     */
    override fun postMap() {

    }
}
