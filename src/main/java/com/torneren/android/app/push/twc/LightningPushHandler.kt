package com.torneren.android.app.push.twc

/**
 * Handles a TWC lightning push (typ 3). Returns true when a notification was requested.
 */
interface LightningPushHandler {
    fun process(data: Map<String, String>): Boolean
}
