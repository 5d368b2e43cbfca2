// Stand-in for the Braze (formerly Appboy) marketing and push SDK, which no registry serves: it
// sends nothing anywhere. It keeps the push registration id the app gives it, and a device id and
// install tracking id of its own (stored in the app's preferences), so the app's code that reads
// them back runs.
package com.appboy

import android.app.Activity
import android.content.Context
import java.util.UUID

class Appboy private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("appboy_stand_in", Context.MODE_PRIVATE)

    val deviceId: String = storedId("device_id")

    val installTrackingId: String = storedId("install_tracking_id")

    /** What registerAppboyPushMessages was last given; null until then. */
    var appboyPushMessageRegistrationId: String? = null
        private set

    val currentUser: AppboyUser? = AppboyUser()

    fun registerAppboyPushMessages(registrationId: String?) {
        appboyPushMessageRegistrationId = registrationId
    }

    fun openSession(activity: Activity) {
    }

    fun closeSession(activity: Activity) {
    }

    private fun storedId(key: String): String =
        prefs.getString(key, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(key, it).apply()
        }

    companion object {
        private var instance: Appboy? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Appboy =
            instance ?: Appboy(context.applicationContext ?: context).also { instance = it }

        /** The factory is not used: this stand-in shows no notifications. */
        @JvmStatic
        fun setCustomAppboyNotificationFactory(notificationFactory: Any?) {
        }
    }
}
