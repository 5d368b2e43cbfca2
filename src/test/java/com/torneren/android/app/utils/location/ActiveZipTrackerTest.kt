/*
 * Robolectric test for how ActiveZipTracker chooses the active zip code. The manual zip, the zip
 * from the location button and the default zip are all set, and then removed or made unusable one
 * at a time to show each fallback. Location permission is granted and denied on the application
 * during the test, and getActiveZip reads the permission on each call.
 */
package com.torneren.android.app.utils.location

import android.Manifest
import com.torneren.android.app.StandInRule
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.utils.SharedPrefsUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActiveZipTrackerTest {

    @get:Rule
    val standIn = StandInRule()

    @Test
    fun `the active zip is the manual zip, else the current location's zip, else the default zip`() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SharedPrefsUtils.setDefaultZipString("62701")
        // Sets the zip from the location button, the second choice.
        ActiveZipTracker.onUserGotZipViaLocationButton("62702")
        ActiveZipTracker.onUserManuallyInputtedZip("10001")
        assertEquals("10001", ActiveZipTracker.getActiveZip())
        // coming back to the foreground keeps the manual zip
        EventBus.getDefault().post(AppStateEvent.OnAppForegroundedEvent())
        assertEquals("10001", ActiveZipTracker.getActiveZip())

        // A four-digit zip is not taken as the manual zip, so the location zip is used.
        ActiveZipTracker.onUserManuallyInputtedZip("1000")
        assertEquals("62702", ActiveZipTracker.getActiveZip())

        // Without location permission the location zip is skipped even though it is still stored.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals("62701", ActiveZipTracker.getActiveZip())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With permission back but no location zip, the default zip is used.
        ActiveZipTracker.userCurrentLocationZip = null
        assertEquals("62701", ActiveZipTracker.getActiveZip())
    }
}
