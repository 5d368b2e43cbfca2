/*
 * A feed unit wrapping one optional media stub, null by default.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.MediaStub

data class TopStoryUnit(
    val story: MediaStub? = null
) : FeedUnit()
