package com.torneren.android.app.push.twc

/**
 * Handles a TWC start/stop precipitation push (typ 8). Returns true when a notification was
 * requested.
 */
interface StartStopPrecipitationPushHandler {
    fun process(data: Map<String, String>): Boolean
}
