/*
 * Checks what happens when the app comes to the foreground without location permission. The test
 * denies all location permissions and turns on follow-me, storm approaching and lightning nearby.
 * It opens SevereWeatherAlertsActivity so a shown activity exists, then posts
 * OnAppForegroundedEvent on the default EventBus. It expects the three flags off, a
 * PermissionRevokedDialog shown once the main looper's clock is advanced, and the dialog's button
 * opening this app's system settings page. Only unregister calls may reach the rule's server.
 */
package com.torneren.android.app.application

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.activity.settings.SevereWeatherAlertsActivity
import com.torneren.android.app.customview.PermissionRevokedDialog
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.utils.SharedPrefsUtils
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForegroundLocationCheckTest {

    @get:Rule
    val standIn = StandInRule()

    @Test
    fun `the foreground check without location permission clears the weather services and shows the revoked dialog, which opens the app's settings`() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        SharedPrefsUtils.setFollowMeEnabled(true)
        SharedPrefsUtils.setStormApproachingEnabled(true)
        SharedPrefsUtils.setLightningNearbyEnabled(true)
        // This builds a resumed screen that the dialog can find as the shown activity.
        standIn.buildActivity(SevereWeatherAlertsActivity::class.java).setup()

        // The flags are asserted right after the post with no wait, so they must be cleared while
        // the event is delivered.
        EventBus.getDefault().post(AppStateEvent.OnAppForegroundedEvent())

        assertFalse(SharedPrefsUtils.isFollowMeEnabled())
        assertFalse(SharedPrefsUtils.isStormApproachingEnabled())
        assertFalse(SharedPrefsUtils.isLightningNearbyEnabled())
        // The dialog waits in 500 ms steps for a shown activity, so the main looper's clock is
        // moved on.
        val end = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog() !is PermissionRevokedDialog && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        assertTrue(ShadowDialog.getLatestDialog() is PermissionRevokedDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Its Settings button opens this app's page of the system settings.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.permissionsChangedModal_OkBt).performClick()
        // Other intents may have been started first, so popped intents are skipped until the
        // settings action shows up. first throws if the sequence ends without one.
        val settings = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:${app.packageName}", settings.dataString)
        // At least two requests are waited for, and the set check then requires that every request
        // was an unregister.
        assertTrue(standIn.waitUntil { standIn.server.twcRequests.size >= 2 })
        assertEquals(setOf("unregister"), standIn.server.twcRequests.map { it.first }.toSet())
    }
}
