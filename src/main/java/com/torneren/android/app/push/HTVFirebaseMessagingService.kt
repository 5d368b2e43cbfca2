/*
 * Routes each incoming push message. Messages the Braze base class recognises are handled there.
 * All others go as a data map to a TWC handler, which combines a lightning handler and a
 * start/stop precipitation handler. Both handlers share one lazily created notification creator.
 */
package com.torneren.android.app.push

import com.appboy.AppboyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torneren.android.app.push.twc.LightningPushHandlerImpl
import com.torneren.android.app.push.twc.StartStopPrecipitationPushHandlerImpl
import com.torneren.android.app.push.twc.TWCPushHandler
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.notification.INotificationCreator
import com.torneren.android.app.utils.notification.NotificationCreator
import timber.log.Timber

class HTVFirebaseMessagingService : AppboyFirebaseMessagingService() {

    private val notificationCreator: INotificationCreator by lazy { NotificationCreator(this) }
    private val twcPushHandler by lazy {
        TWCPushHandler(
            lightningPushHandler = LightningPushHandlerImpl(notificationCreator),
            startStopPrecipitationPushHandler = StartStopPrecipitationPushHandlerImpl(notificationCreator)
        )
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // First check if message is from Braze
       if (handleBrazeRemoteMessage(this, remoteMessage)) {
           return
       }

        val data = remoteMessage.data
        // The handler's boolean result only picks the log level. A false result is logged as a
        // warning, and the message then gets no further handling here.
        if (twcPushHandler.handle(data)) {
            Timber.tag(LOG_TAG).d("handled TWC push notification with success!")
        } else {
            Timber.tag(LOG_TAG).w(null as Throwable?, "Could not handle TWC push notification!")
        }
    }

}
