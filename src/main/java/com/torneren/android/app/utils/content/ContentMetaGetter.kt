package com.torneren.android.app.utils.content

import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.data.network.Api

/**
 * Hands [onMetaReady] the full meta of the content [coid]: the given [meta] when it already has a
 * nav context, otherwise the meta of the content loaded from the API (falling back to the given
 * meta when that load fails or brings no meta).
 */
class ContentMetaGetter(
    private val coid: Int,
    private val meta: Meta,
    private val onMetaReady: (Meta) -> Unit
) {

    suspend fun execute() {
        if (!meta.nav_context.isNullOrEmpty()) {
            onMetaReady(meta)
            return
        }
        val result = Api.getInstance().getContent<Content>(coid)
        onMetaReady((result as? Success)?.data?.meta ?: meta)
    }
}
