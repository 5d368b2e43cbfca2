/*
 * Maps a closings response to ClosingsData, reusing one ClosingMapper for every entry and keeping
 * the entries in order; a missing search message becomes an empty string.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.ClosingsDataResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.model.data.ClosingsData

class ClosingsDataMapper : BaseMapper<ClosingsDataResponse, ClosingsData> {

    @Throws(ApiException::class)
    override fun map(source: ClosingsDataResponse): ClosingsData {
        val mapper = ClosingMapper()
        val message = source.search_message ?: ""
        // Entries whose mapping throws ApiException are dropped, while any other exception reaches
        // the caller.
        val closings = source.closings.makeSafe().mapNotNull {
            try {
                mapper.map(it)
            } catch (ex: ApiException) {
                null
            }
        }

        return ClosingsData(closings = closings, searchMessage = message)
    }
}
