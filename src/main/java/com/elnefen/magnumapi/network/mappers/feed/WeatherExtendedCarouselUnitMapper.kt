/*
 * Assembles a WeatherExtendedCarouselUnit from its text and extended sections by running the two
 * list mappers independently. The shown list mappers keep no fields, so the pair created with each
 * instance is reused across calls.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselExtendedItem
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselTextDayPartItem
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselUnit
import com.elnefen.magnumapi.network.entities.feed.WeatherExtendedCarouselUnitResponse

class WeatherExtendedCarouselUnitMapper : BaseMapper<WeatherExtendedCarouselUnitResponse, WeatherExtendedCarouselUnit> {

    private val textItemsListMapper = WeatherExtendedCarouselTextItemsMapper()
    private val extendedItemsListMapper = WeatherExtendedCarouselExtendedItemsMapper()

    @Throws(ApiException::class)
    override fun map(source: WeatherExtendedCarouselUnitResponse): WeatherExtendedCarouselUnit {
        // Both results start null, so an ApiException from one mapper leaves that tab empty while
        // the other tab still maps.
        var extendedTextItems: List<WeatherExtendedCarouselTextDayPartItem>? = null
        var extendedItems: List<WeatherExtendedCarouselExtendedItem>? = null

        try {
            // A null text block passes null through, which the text mapper turns into an empty
            // list.
            extendedTextItems = textItemsListMapper.map(source.text?.days)
        } catch (e: ApiException) {
        }

        try {
            extendedItems = extendedItemsListMapper.map(source.extended)
        } catch (e: ApiException) {
        }

        return WeatherExtendedCarouselUnit(
            textTab = extendedTextItems ?: emptyList(),
            extendedTab = extendedItems ?: emptyList()
        )
    }
}
