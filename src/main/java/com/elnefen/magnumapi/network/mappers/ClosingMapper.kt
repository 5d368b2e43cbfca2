/*
 * Maps one closing response to a Closing, putting a space character in place of a missing letter
 * and passing the institutions through makeSafe.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.ClosingResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.model.content.weather.Closing

class ClosingMapper : BaseMapper<ClosingResponse, Closing> {

    @Throws(ApiException::class)
    override fun map(source: ClosingResponse): Closing {
        val institutions = source.institutions.makeSafe()
        return Closing(
            letter = source.letter ?: ' ',
            institutions = institutions)
    }
}
