/*
 * Feed unit holding optional media, typed as story by its init block.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.type.UnitType

data class StoryUnit (
    val media: MediaStub? = null
) : FeedUnit(){
    init {
        type = UnitType.story
    }
}
