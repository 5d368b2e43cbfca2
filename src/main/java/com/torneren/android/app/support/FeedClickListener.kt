package com.torneren.android.app.support

import android.view.View

import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.ads_analytics.AnalyticsService

/**
 * A click on a feed item: it records how far down the feed the item was, in pixels, with the
 * screen's meta, and then runs the action.
 */
class FeedClickListener(
    private val feedDistance: Int,
    private val meta: Meta?,
    private val action: () -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        AnalyticsService.instance.sendEvent(meta, "feed", "click", "feed_distance", feedDistance.toLong())
        action()
    }
}

fun View.setOnFeedClickListener(feedDistance: Int, meta: Meta?, action: () -> Unit) {
    setOnClickListener(FeedClickListener(feedDistance, meta, action))
}
