/*
 * Gets refreshed content metadata for a content id, then records a "Shared Content" analytics
 * event and, when the last navigation context is not blank, adds it to the current Braze user's
 * "Story Shared Categories" attribute array. Both steps run inside the callback passed to
 * ContentMetaGetter, which execute() starts.
 */
package com.torneren.android.app.ads_analytics

import android.content.Context

import com.appboy.Appboy
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.utils.content.ContentMetaGetter

internal suspend fun sharedAContent(coid: Int, meta: Meta, context: Context) {
    ContentMetaGetter(coid, meta) { newMeta ->
        sendEventForSharedContent(context, newMeta, coid)
        // Save the category in the Braze user attributes.
        newMeta.lastNavContext().let {
            if (it.isNotBlank()) {
                Appboy.getInstance(context).currentUser!!
                    .addToCustomAttributeArray(
                        "Story Shared Categories",
                        it
                    )
            }
        }
    }.execute()
}

/**
 * The event parameters are built from the refreshed meta's navigation context together with the
 * coid.
 */
private fun sendEventForSharedContent(context: Context, newMeta: Meta, coid: Int) {
    HTVEventTrackingUtils.sendEvent(
        context,
        "Shared Content",
        HTVEventTrackingUtils.getParametersFromNavContextAndCoid(newMeta, coid)
    )
}
