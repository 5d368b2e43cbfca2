// Stand-in for Google Analytics for Android (Play services analytics, whose implementation no
// registry serves): it sends no hits. Its trackers share one client id, made here for the run, and
// keep the hits they were given in [sentHits], in order, for reading back.
package com.google.android.gms.analytics

import android.content.Context
import java.util.UUID

class GoogleAnalytics private constructor() {
    private val clientId = UUID.randomUUID().toString()

    val sentHits: MutableList<Map<String, String>> = java.util.Collections.synchronizedList(mutableListOf())

    fun newTracker(trackingId: String?): Tracker = Tracker(clientId, sentHits)

    companion object {
        private val instance = GoogleAnalytics()

        @JvmStatic
        fun getInstance(context: Context): GoogleAnalytics = instance
    }
}
