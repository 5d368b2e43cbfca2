package com.torneren.android.app.application

/**
 * Loads the header (alert bar) data and publishes it as a sticky HeaderDataUpdatedEvent.
 */
interface IHeaderLoader {
    /** Loads the header now, then keeps reloading it on the ticker's interval. */
    fun triggerUpdate()
}
