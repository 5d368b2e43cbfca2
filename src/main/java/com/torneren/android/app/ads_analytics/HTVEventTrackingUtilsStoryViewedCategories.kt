/*
 * Gets refreshed metadata for a content id and, when its last navigation context is not blank,
 * sends an analytics event named after that category with the coid as its only parameter.
 */
package com.torneren.android.app.ads_analytics

import android.content.Context
import android.os.Bundle

import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.utils.content.ContentMetaGetter

internal suspend fun storyViewedCategories(coid: Int, meta: Meta, context: Context) {
    ContentMetaGetter(coid, meta) { newMeta ->
        newMeta.lastNavContext().let {
            if (it.isNotBlank()) {
                // Trims leading and trailing characters at or below space and turns each inner
                // space into an underscore, e.g. " News  Local " becomes "Category_News__Local".
                val newCategory = "Category_" + it.trim { c -> c <= ' ' }.replace(' ', '_')
                val parameters = Bundle().apply {
                    putString("COID", coid.toString())
                }
                HTVEventTrackingUtils.sendEvent(
                    context,
                    newCategory,
                    parameters
                )
            }
        }
    }.execute()
}
