/*
 * Maps a stories response, keeping only story units that have both a type and a media type, and
 * defaulting a missing page to 1.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.StoriesDataResponse
import com.elnefen.magnumapi.network.model.data.StoriesData
import com.elnefen.magnumapi.network.model.unit.StoryUnit

class StoriesDataMapper : BaseMapper<StoriesDataResponse, StoriesData> {

    override fun map(source: StoriesDataResponse): StoriesData {
        val filteredUnits = source.units.makeSafe()
            .mapNotNull { it as? StoryUnit }
            .filter { it.type != null && it.media?.type != null }
        return StoriesData(
            page = source.page ?: 1,
            units = filteredUnits,
        )
    }

}
