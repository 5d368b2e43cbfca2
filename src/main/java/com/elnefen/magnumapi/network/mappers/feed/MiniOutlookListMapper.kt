/*
 * Converts the parsed mini outlook rows into MiniOutlookItem values, keeping their order.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.entities.feed.MiniOutlookItemResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.MiniOutlookItem
import com.elnefen.magnumapi.network.model.unit.WeatherDayPart

/**
 * Items whose day_part names no WeatherDayPart (ignoring case) are dropped. Unparsable numbers
 * become 0; precipitation is clamped to 0..100.
 */
class MiniOutlookListMapper : BaseMapper<List<MiniOutlookItemResponse?>?, List<MiniOutlookItem>> {

    /**
     * day_part is matched against the enum names, so "tomorrow_night" picks TOMORROW_NIGHT, while
     * a null or "$dewy-..." value matches nothing and the row is dropped. A chance_precip of "120"
     * gives 100 and "-5" gives 0, and "40%" fails toIntOrNull and also gives 0.
     */
    @Throws(ApiException::class)
    override fun map(source: List<MiniOutlookItemResponse?>?): List<MiniOutlookItem> =
        source.makeSafe().mapNotNull { item ->
            WeatherDayPart.values().firstOrNull { it.name.equals(item.day_part, ignoreCase = true) }?.let { dayPart ->
                MiniOutlookItem(
                    dayPart = dayPart,
                    temp = item.temp?.toIntOrNull() ?: 0,
                    icon = WeatherIconType.getIconType(item.icon),
                    chancePrecip = item.chance_precip?.toIntOrNull()?.coerceIn(0..100) ?: 0
                )
            }
        }
}
