/*
 * Feeds push data maps straight into HTVFirebaseMessagingService.onMessageReceived and inspects
 * the notification manager's Robolectric shadow for what was posted. receive builds a service for
 * each message. posted waits for the first notification and returns it, or null.
 * assertRadarNotification checks the title and text, and that a tap opens
 * NotificationRouterActivity with the radar link. Some tests set quiet hours on the push settings
 * screen, or turn notifications off, before the push arrives. The last test follows the tap
 * through the router.
 */
package com.torneren.android.app.push

import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.activity.NotificationRouterActivity
import com.torneren.android.app.activity.settings.push.PushSettingsActivity
import com.torneren.android.app.feed.main.MainActivity
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** TWC pushes as Firebase delivers them to HTVFirebaseMessagingService. */
@RunWith(RobolectricTestRunner::class)
class TwcPushTest {

    @get:Rule
    val standIn = StandInRule()

    private val app get() = RuntimeEnvironment.getApplication()
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun receive(vararg data: Pair<String, String>) {
        // A new service is built and created for each message.
        val service = Robolectric.buildService(HTVFirebaseMessagingService::class.java).create().get()
        // Only the data map varies between tests; the sender string is fixed.
        service.onMessageReceived(RemoteMessage.Builder("twc@example").setData(mapOf(*data)).build())
    }

    private fun posted(timeoutMs: Long = 10_000): Notification? {
        // waitUntil's result is ignored, so a timeout returns null from the line below instead of
        // failing here. Tests expecting nothing pass a short wait.
        standIn.waitUntil(timeoutMs) { shadowOf(notificationManager).allNotifications.isNotEmpty() }
        return shadowOf(notificationManager).allNotifications.firstOrNull()
    }

    private fun assertRadarNotification(notification: Notification?, title: String, text: String) {
        notification!!
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT))
        // The PendingIntent's saved Intent is what a tap launches.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationRouterActivity::class.java.name, tap.component?.className)
        assertEquals("native/weather/radar", tap.dataString)
    }

    @Test
    fun `a lightning push posts a lightning notification with the radar link`() {
        // typ 3 with an LG_ locKey and dist puts that distance into the lightning text.
        receive("typ" to "3", "locKey" to "LG_D", "dist" to "5")
        assertRadarNotification(posted(), "Lightning Nearby", "Lightning detected approximately 5 miles away.")
    }

    @Test
    fun `a precipitation push posts a storm notification with the radar link`() {
        // typ 8 with a PRECIP_ start key and startMin puts the kind and the minutes into the storm
        // text.
        receive("typ" to "8", "locKey" to "PRECIP_SNOW_START", "startMin" to "15")
        assertRadarNotification(posted(), "Storm Approaching", "Snow is expected to start in about 15 minutes.")
    }

    @Test
    fun `no notification during the quiet hours set on the push settings screen`() {
        val now = Calendar.getInstance()
        val settings = standIn.buildActivity(PushSettingsActivity::class.java).setup().get()
        settings.findViewById<CompoundButton>(R.id.pushSettings_quietModeSwitch).isChecked = true
        // Start one hour before now and end one hour after, so now falls inside the window. Adding
        // 24 before the modulo keeps hours in 0..23: at 0:30 the start is (0 - 1 + 24) % 24 = 23,
        // and at 23:30 the end is (23 + 1 + 24) % 24 = 0.
        listOf(R.id.pushSettings_quietStartBt to -1, R.id.pushSettings_quietEndBt to 1).forEach { (button, hoursFromNow) ->
            settings.findViewById<View>(button).performClick()
            val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
            picker.updateTime((now.get(Calendar.HOUR_OF_DAY) + hoursFromNow + 24) % 24, now.get(Calendar.MINUTE))
            // The positive button stores the picked time for that end of the window.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        receive("typ" to "3", "locKey" to "LG_C", "dist" to "2")
        // Only a one-second wait is used, because nothing is expected.
        assertEquals(null, posted(1_000))
    }

    @Test
    fun `quiet hours switched on before any time is picked run from ten at night to seven`() {
        val settings = standIn.buildActivity(PushSettingsActivity::class.java).setup().get()
        settings.findViewById<CompoundButton>(R.id.pushSettings_quietModeSwitch).isChecked = true
        // With no times picked, the window shows 22:00 to 07:00 in 12-hour form.
        assertEquals("10:00 PM - 07:00 AM", settings.findViewById<TextView>(R.id.pushSettings_quietHoursText).text.toString())

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        receive("typ" to "3", "locKey" to "LG_C", "dist" to "2")
        // The expectation depends on the wall clock: from 22:00 up to 07:00 nothing may be posted,
        // and at any other hour a notification must appear.
        if (hour >= 22 || hour < 7) assertEquals(null, posted(1_000)) else assertTrue(posted() != null)
    }

    @Test
    fun `no notification when the app's notifications are off`() {
        // With the app's notifications disabled in the manager, even a valid push posts nothing.
        shadowOf(notificationManager).setNotificationsEnabled(false)
        receive("typ" to "8", "locKey" to "PRECIP_RAIN_START", "startMin" to "10")
        assertEquals(null, posted(1_000))
    }

    @Test
    fun `pushes of an unknown type or with unusable fields are not handled`() {
        // Each push breaks one rule: an unknown typ 5, a precipitation key on typ 3, a blank dist,
        // a PRECIP_HAIL_START key, a lightning key on typ 8, and no typ at all. None may post.
        receive("typ" to "5", "locKey" to "LG_D", "dist" to "5")
        receive("typ" to "3", "locKey" to "PRECIP_RAIN_START", "dist" to "5")
        receive("typ" to "3", "locKey" to "LG_D", "dist" to " ")
        receive("typ" to "8", "locKey" to "PRECIP_HAIL_START", "startMin" to "10")
        receive("typ" to "8", "locKey" to "LG_C", "startMin" to "10")
        receive("locKey" to "LG_D", "dist" to "5")
        assertEquals(null, posted(1_000))
    }

    @Test
    fun `tapping the notification opens the router, which routes its link and closes`() {
        receive("typ" to "3", "locKey" to "LG_D", "dist" to "5")
        val tap = shadowOf(posted()!!.contentIntent).savedIntent

        // The router is built from exactly the Intent the notification's tap would launch.
        val router = standIn.buildActivity(NotificationRouterActivity::class.java, tap).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The stand-in config has no menu entry for native/weather/radar, so the solver opens the
        // main feed.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(router.isFinishing)
        // The router starts only the main feed; no second start is queued after it.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
