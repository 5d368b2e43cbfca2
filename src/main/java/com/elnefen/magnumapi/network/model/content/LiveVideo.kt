/*
 * Graffed content for a stream with a NowcastMode; it overrides the inherited image so it is
 * always null.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.type.NowcastMode

data class LiveVideo(val stream: String? = null, val mode: NowcastMode? = null) : GraffedContent() {
    override val image: Image? = null
}
