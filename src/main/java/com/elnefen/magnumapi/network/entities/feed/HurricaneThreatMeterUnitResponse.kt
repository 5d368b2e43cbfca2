/*
 * Holds one hurricane threat meter feed unit, passing its unit type to FeedUnit; every field is
 * nullable.
 */
package com.elnefen.magnumapi.network.entities.feed

import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.unit.FeedUnit

data class HurricaneThreatMeterUnitResponse(
    val threat: Int?,
    val threat_text: String?,
    val coid: Int?,
    val link_url: String?
) : FeedUnit(UnitType.hurricane_threat_meter)
