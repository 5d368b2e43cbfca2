/*
 * Feed unit grouping a title with nested child units, typed as section.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.UnitType

data class SectionUnit (
    var title: String? = null,
    var units: List<FeedUnit>? = null
) : FeedUnit(
    type = UnitType.section
)
