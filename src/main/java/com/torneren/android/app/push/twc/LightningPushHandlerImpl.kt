/*
 * Turns a lightning push payload into a notification. The locKey must be LG_D or LG_C and dist
 * must be non-blank; otherwise it logs and returns false. On success it builds a fixed-title
 * notification on the general channel pointing at the radar route. It then returns true whether or
 * not the settings let the notification show.
 */
package com.torneren.android.app.push.twc

import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.notification.INotificationCreator
import com.torneren.android.app.utils.notification.NotificationCreationRequest
import timber.log.Timber

class LightningPushHandlerImpl(
    private val notificationCreator: INotificationCreator
) : LightningPushHandler {

    override fun process(data: Map<String, String>): Boolean {
        val locKey = data["locKey"]
        val distance = data["dist"]

        when (locKey) {
            "LG_D", "LG_C" -> {
            }
            else -> {
                Timber.tag(LOG_TAG)
                Timber.w("Won't parse this locKey: $locKey")
                return false
            }
        }

        // dist is inserted as text with no numeric check, so "4.2" gives "approximately 4.2 miles
        // away".
        if (distance.isNullOrBlank()) {
            Timber.tag(LOG_TAG)
            Timber.w("Can't use this dist: $distance")
            return false
        }

        makeNotification("Lightning Nearby", "Lightning detected approximately $distance miles away.")
        return true
    }

    /**
     * The same title fills two of the request's fields.
     */
    private fun makeNotification(title: String, text: String) {
        val request = NotificationCreationRequest.create(
            "notif_chan_general",
            title,
            title,
            text,
            "native/weather/radar"
        )

        notificationCreator.showNotificationIfSettingsAllow(request)
    }
}
