package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.UnitType

/**
 * A box of tabs, each a TabUnit.
 */
data class TabboxUnit(
    val tabs: List<TabUnit>? = null
) : FeedUnit() {
    init {
        type = UnitType.tabbox
    }
}
