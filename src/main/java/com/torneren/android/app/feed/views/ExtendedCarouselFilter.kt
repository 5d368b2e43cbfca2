/*
 * Stateless predicate, usable as a function value, that accepts only feed units whose type is
 * weather_extended_carousel.
 */
package com.torneren.android.app.feed.views

import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.unit.FeedUnit

object ExtendedCarouselFilter : (FeedUnit) -> Boolean {
    override operator fun invoke(unit: FeedUnit) = unit.type == UnitType.weather_extended_carousel
}
