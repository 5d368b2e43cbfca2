/*
 * Serializable base of the feed units, holding their kind (null unless given), style (dark by
 * default) and suppressSpace flag; only subclasses construct it.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.type.SectionStyle
import com.elnefen.magnumapi.network.model.type.UnitType

import java.io.Serializable

open class FeedUnit protected constructor(
    var type: UnitType? = null,
    var style: SectionStyle = SectionStyle.dark,
    var suppressSpace: Boolean = false
) : Serializable
