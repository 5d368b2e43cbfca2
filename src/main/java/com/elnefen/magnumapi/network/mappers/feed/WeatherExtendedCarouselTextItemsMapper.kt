/*
 * Flattens the text tab of the weather carousel into day and night description entries, two per
 * usable response entry, each labelled today, tomorrow or by weekday name. Entries that are null
 * produce nothing, as do entries past position 1 whose day name does not resolve. Blank
 * descriptions are removed at the end.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.WeatherExtendedCarouselTextItemResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.unit.DayPart
import com.elnefen.magnumapi.network.model.unit.UserFriendlyWeekDayAlias
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselTextDayPartItem

class WeatherExtendedCarouselTextItemsMapper : BaseMapper<List<WeatherExtendedCarouselTextItemResponse?>?, List<WeatherExtendedCarouselTextDayPartItem>> {

    @Throws(ApiException::class)
    override fun map(source: List<WeatherExtendedCarouselTextItemResponse?>?): List<WeatherExtendedCarouselTextDayPartItem> {
        val items = mutableListOf<WeatherExtendedCarouselTextDayPartItem>()
        source?.forEachIndexed { position, it ->
            val dayOfWeek = when (position) {
                0 -> UserFriendlyWeekDayAlias.TODAY
                1 -> UserFriendlyWeekDayAlias.TOMORROW
                else -> UserFriendlyWeekDayAlias.getByName(it?.day ?: "")
            }

            if (it != null && dayOfWeek != null) {
                // Day is added before night, so the output runs day, night for each entry in
                // source order.
                items.add(
                    WeatherExtendedCarouselTextDayPartItem(
                        weekDayAlias = dayOfWeek,
                        dayPart = DayPart.DAY,
                        description = it.desc_day ?: ""
                    )
                )

                items.add(
                    WeatherExtendedCarouselTextDayPartItem(
                        weekDayAlias = dayOfWeek,
                        dayPart = DayPart.NIGHT,
                        description = it.desc_night ?: ""
                    )
                )
            }
        }

        // Filtering after building means a missing text removes only that one part, so an entry
        // with only desc_day contributes a single item and the list length need not be even.
        return items.filterNot { it.description.isBlank() }
    }
}
