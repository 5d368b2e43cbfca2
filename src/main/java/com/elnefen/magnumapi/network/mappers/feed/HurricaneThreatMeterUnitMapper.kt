/*
 * Converts a hurricane threat response into a HurricaneThreatMeterUnit, giving each missing field
 * an empty or zero default.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.HurricaneThreatMeterUnitResponse
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.unit.HurricaneThreatMeterUnit

class HurricaneThreatMeterUnitMapper : BaseMapper<HurricaneThreatMeterUnitResponse, HurricaneThreatMeterUnit> {
    override fun map(source: HurricaneThreatMeterUnitResponse): HurricaneThreatMeterUnit {
        // A null threat defaults to 0 and is then clamped to 0..5, so 7 becomes 5 and -2 becomes
        // 0.
        return HurricaneThreatMeterUnit(
            threatLevel = (source.threat ?: 0).coerceIn(0, 5),
            title = source.threat_text ?: "",
            articleCoid = source.coid ?: 0,
            externalUrl = source.link_url ?: ""
        )
    }
}
