package com.torneren.android.app.feed

interface GetCurrentLocationButtonClickListener {
    /**
     * Called when the user asks for the weather of the current location.
     */
    fun onGetCurrentLocationClicked()
}
