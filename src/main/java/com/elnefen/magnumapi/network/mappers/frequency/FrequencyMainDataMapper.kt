/*
 * Converts a FrequencyMainResponse into FrequencyData, filling missing strings and a missing
 * primary stream with empty values and dropping schedule and playlist entries that lack required
 * fields.
 */
package com.elnefen.magnumapi.network.mappers.frequency

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.FrequencyMainResponse
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.frequency.FrequencyData
import com.elnefen.magnumapi.network.model.frequency.FrequencyPrimaryStream

class FrequencyMainDataMapper : BaseMapper<FrequencyMainResponse, FrequencyData> {
    override fun map(source: FrequencyMainResponse) = FrequencyData(
        primary_stream = source.primary_stream?.let {
            // A missing primary_stream gives the same result as one whose asset id and preroll are
            // both null: a stream with two empty strings.
            FrequencyPrimaryStream(
                google_dai_asset_id_apps = it.google_dai_asset_id_apps.orEmpty(),
                preroll = it.preroll.orEmpty()
            )
        } ?: FrequencyPrimaryStream(google_dai_asset_id_apps = "", preroll = ""),
        schedule = source.schedule.makeSafe().filter {
            // An entry is kept only when title, start and end are all non-null, so one missing
            // value drops the whole entry.
            it.title != null && it.start != null && it.end != null
        },
        playlists = source.playlists.makeSafe().filter { frequencyPlaylist ->
            frequencyPlaylist.playlist != null && frequencyPlaylist.title != null
        },
        meta = Meta(
            preroll_tagV2 = source.meta?.preroll_tagV2 ?: ""
            , analytics_cat = source.meta?.analytics_cat ?: ""
            , ad_cat = source.meta?.ad_cat ?: ""
            , analytics_screenname = source.meta?.analytics_screenname ?: ""
        )
    )

}
