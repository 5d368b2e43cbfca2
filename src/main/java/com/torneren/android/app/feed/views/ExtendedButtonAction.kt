/*
 * Click action that hands ExtendedCarouselFilter to the adapter's scrollToUnit when invoked.
 */
package com.torneren.android.app.feed.views

import com.torneren.android.app.feed.FeedListAdapter

class ExtendedButtonAction(private val adapter: FeedListAdapter) : () -> Unit {
    override fun invoke() {
        adapter.scrollToUnit(ExtendedCarouselFilter)
    }
}
