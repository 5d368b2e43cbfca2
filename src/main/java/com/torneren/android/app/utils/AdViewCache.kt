/*
 * Wraps LRUViewCache keyed by Int with a default size of 30, setting onEntryRemovedAction so a
 * removed view reaches destroyAllPublisherAdViews.
 */
package com.torneren.android.app.utils

import android.view.View
import com.torneren.android.app.ads_analytics.destroyAllPublisherAdViews

class AdViewCache(maxSize: Int = 30) : LRUViewCache<Int>(maxSize) {
    init {
        onEntryRemovedAction = ::onAdRemoved
    }

    private fun onAdRemoved(view: View) = destroyAllPublisherAdViews(view)
}
