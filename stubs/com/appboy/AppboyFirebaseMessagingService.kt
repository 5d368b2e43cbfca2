// Stand-in for the Braze (formerly Appboy) SDK's Firebase messaging service, which no registry
// serves: it claims no push message, so every message goes on to the app's own handling.
package com.appboy

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

open class AppboyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        /** True when the message was a Braze message and has been handled; never, here. */
        @JvmStatic
        fun handleBrazeRemoteMessage(context: Context, remoteMessage: RemoteMessage): Boolean = false
    }
}
