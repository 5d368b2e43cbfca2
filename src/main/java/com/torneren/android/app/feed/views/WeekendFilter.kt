/*
 * Stateless predicate, usable as a function value, that accepts only feed units whose type is
 * weather_weekend.
 */
package com.torneren.android.app.feed.views

import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.unit.FeedUnit

object WeekendFilter : (FeedUnit) -> Boolean {
    override operator fun invoke(unit: FeedUnit) = unit.type == UnitType.weather_weekend
}
