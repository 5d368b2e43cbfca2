/*
 * Click action that hands HourlyCarouselFilter to the adapter's scrollToUnit when invoked.
 */
package com.torneren.android.app.feed.views

import com.torneren.android.app.feed.FeedListAdapter

class HourlyButtonAction(private val adapter: FeedListAdapter) : () -> Unit {
    override fun invoke() {
        adapter.scrollToUnit(HourlyCarouselFilter)
    }
}
