/*
 * Handles a change-location click, given the text currently shown.
 */
package com.torneren.android.app.feed

interface ChangeLocationButtonClickListener {
    fun onChangeLocationClick(currentShowingText: String)
}
