package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.UnitType

/**
 * An ad slot in the feed; it carries nothing but its type.
 */
class MrecUnit : FeedUnit() {
    init {
        type = UnitType.mrec
    }
}
