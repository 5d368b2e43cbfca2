/*
 * Feed unit for a hurricane threat meter whose type is set to hurricane_threat_meter at
 * construction.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.UnitType

data class HurricaneThreatMeterUnit (
    val threatLevel: Int,
    val title: String,
    val articleCoid: Int,
    val externalUrl: String
) : FeedUnit(
    type = UnitType.hurricane_threat_meter
)
