/*
 * Flattens a widget response into widget data: text fields default to empty, the icon is resolved
 * from its raw value, and the top story is taken either directly or from inside a section.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.magnumapi.network.entities.WidgetDataResponse
import com.elnefen.magnumapi.network.model.data.WidgetData
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.SectionUnit
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit

object WidgetDataMapper : BaseMapper<WidgetDataResponse, WidgetData> {

    override fun map(source: WidgetDataResponse): WidgetData {
        val topStoryResponse = when (source.top_story) {
            is TopStoryUnit -> source.top_story
            is SectionUnit -> source.top_story.units?.firstOrNull { it is TopStoryUnit }
            else -> null
        }
        return WidgetData(
            station = source.station.orEmpty(),
            zip = source.zip.orEmpty(),
            icon = WeatherIconType.getIconType(source.icon),
            conditions = source.conditions.orEmpty(),
            city = source.city.orEmpty(),
            state = source.state.orEmpty(),
            temp = source.temp.orEmpty(),
            alerts = source.alerts,
            top_story = topStoryResponse as? TopStoryUnit,
        )
    }

}
