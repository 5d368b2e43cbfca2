/*
 * Turns a FeedDataResponse into a FeedData. A response with no feed type is rejected, and the unit
 * list is built by FeedListMapper and then filtered.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.android.hub.LOG_TAG
import com.elnefen.magnumapi.network.dewy.FeedDataResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.exception.ApiParseException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.data.FeedData
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit

class FeedDataMapper(private val tzLong: String?) : BaseMapper<FeedDataResponse, FeedData> {
    @Throws(ApiException::class)
    override fun map(source: FeedDataResponse): FeedData {
        // A missing type is fatal. It is logged to standard output and raised as
        // ApiParseException, so the caller gets no partial FeedData.
        if (source.type == null) {
            println("$LOG_TAG E: null feed type. $source")
            throw ApiParseException("feed type not specified")
        }

        // tzLong is passed straight to FeedListMapper. Afterwards, story units with a null media
        // type and top-story units with a null story type are dropped, and every other unit kind
        // is kept.
        val units = FeedListMapper(tzLong).map(source.units).filter {
            when (it) {
                is StoryUnit -> it.media?.type != null
                is TopStoryUnit -> it.story?.type != null
                else -> true
            }
        }

        // A missing title becomes an empty string and a missing page becomes 1, while meta is
        // passed through as is.
        return FeedData(
            type = source.type,
            title = source.title ?: "",
            page = source.page ?: 1,
            units = units,
            meta = source.meta
        )
    }
}
