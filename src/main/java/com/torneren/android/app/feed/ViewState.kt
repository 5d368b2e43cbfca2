/*
 * Immutable set of display flags for a feed screen; by default only the feed is shown and every
 * other flag is off.
 */
package com.torneren.android.app.feed

data class ViewState(
    val showFeed: Boolean = true,
    val showLoadingFeed: Boolean = false,
    val showTimeoutError: Boolean = false,
    val showGenericError: Boolean = false,
    val showRefreshing: Boolean = false,
    val showNothingSaved: Boolean = false,
    val showSavedTutorialPopup: Boolean = false,
    val dialogMessageId: Int? = null
)
