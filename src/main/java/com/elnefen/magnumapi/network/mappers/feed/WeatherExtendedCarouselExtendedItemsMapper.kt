/*
 * Builds the extended tab of the weather carousel, turning each response entry into one item
 * labelled with its weekday, with the first two positions relabelled as today and tomorrow.
 * Entries that are null, or whose day name does not resolve, are skipped. Numeric fields are
 * parsed leniently.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.entities.feed.WeatherExtendedCarouselExtendedItemResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.UserFriendlyWeekDayAlias
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselExtendedItem

class WeatherExtendedCarouselExtendedItemsMapper : BaseMapper<List<WeatherExtendedCarouselExtendedItemResponse?>?, List<WeatherExtendedCarouselExtendedItem>> {

    @Throws(ApiException::class)
    override fun map(source: List<WeatherExtendedCarouselExtendedItemResponse?>?): List<WeatherExtendedCarouselExtendedItem> {
        val items = mutableListOf<WeatherExtendedCarouselExtendedItem>()
        source?.forEachIndexed { position, it ->
            val defaultDayOfWeek = UserFriendlyWeekDayAlias.getByName(it?.day ?: "")
            // position is the index in the raw list, nulls included, so if entry 0 is null the
            // first kept item is labelled TOMORROW.
            val dayOfWeek = when (position) {
                0 -> UserFriendlyWeekDayAlias.TODAY
                1 -> UserFriendlyWeekDayAlias.TOMORROW
                else -> defaultDayOfWeek
            }

            // defaultDayOfWeek must resolve even at positions 0 and 1, so an entry there with an
            // unknown day name is dropped. weekDay keeps the resolved name, while weekDayAlias
            // carries the today or tomorrow label.
            if (it != null && defaultDayOfWeek != null && dayOfWeek != null) {
                // An unparsable high or low becomes 0, and precipitation is clamped to 0..100, so
                // "150" gives 100 and "x" gives 0.
                items.add(
                    WeatherExtendedCarouselExtendedItem(
                        weekDay = defaultDayOfWeek,
                        weekDayAlias = dayOfWeek,
                        monthAndDay = it.date ?: "",
                        weatherIcon = WeatherIconType.getIconType(it.icon),
                        skyCondition = it.sky ?: "",
                        temperatureHigh = it.high?.toIntOrNull() ?: 0,
                        temperatureLow = it.low?.toIntOrNull() ?: 0,
                        chanceOfPrecipitation = it.chance_precip?.toIntOrNull()?.coerceIn(0..100) ?: 0
                    )
                )
            }
        }

        return items
    }
}
