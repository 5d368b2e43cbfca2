/*
 * Turns a start/stop precipitation push into a "Storm Approaching" notification. It rejects a
 * missing locKey and the lightning keys LG_D and LG_C, then fills the dictionary template for that
 * locKey with startMin. A blank startMin or an unknown locKey gives no text, so it returns false
 * and shows nothing. Otherwise it hands the request to the notification creator and returns true.
 */
package com.torneren.android.app.push.twc

import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.notification.INotificationCreator
import com.torneren.android.app.utils.notification.NotificationCreationRequest
import timber.log.Timber

class StartStopPrecipitationPushHandlerImpl(
    private val notificationCreator: INotificationCreator
) : StartStopPrecipitationPushHandler {

    override fun process(data: Map<String, String>): Boolean {
        val locKey = data["locKey"]
        val startMin = data["startMin"]

        when (locKey) {
            // The lightning keys are rejected here; LightningPushHandlerImpl accepts only those
            // two.
            null, "LG_D", "LG_C" -> {
                Timber.tag(LOG_TAG)
                Timber.w("Won't parse this locKey: $locKey")
                return false
            }
            else -> {
            }
        }

        // locKey is known to be non-null here, because the when above returned on null.
        val notificationText = getText(locKey, startMin)

        if (notificationText.isNullOrBlank()) {
            Timber.tag(LOG_TAG)
            Timber.w("Can't use this notificationText: $notificationText")
            return false
        }

        makeNotification("Storm Approaching", notificationText)
        return true
    }

    private fun getText(locKey: String?, startMin: String?): String? {
        // Checked first, so startMin is non-null for the replace call below.
        if (startMin.isNullOrBlank()) {
            Timber.tag(LOG_TAG)
            Timber.w("Can't use this startMin: $startMin")
            return null
        }

        val textTemplate = StartStopPrecipitationLocKeyDictionary.getTextTemplate(locKey)
        // Every "<start>" placeholder is replaced, so startMin "15" turns "<start>" into "15". A
        // null template short-circuits to null.
        val text = textTemplate?.replace("<start>", startMin)

        if (text == null) {
            Timber.tag(LOG_TAG)
            Timber.w("Can't use this locKey: $locKey")
        }

        return text
    }

    /**
     * Uses the same channel and route as the lightning handler.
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
