/*
 * Tests the location disclaimer screen as SevereWeatherAlertsActivity starts it for result when
 * the storm-approaching switch is tapped. disclaimerForStormApproaching produces that Intent, and
 * each test builds the disclaimer from it. The tests then tap agree or decline and check
 * LocationDisclaimerManager.hasUserAcceptedDisclaimer, which permissions were requested, the
 * activity result and the storm-approaching setting.
 */
package com.torneren.android.app.locationdisclaimer

import android.Manifest
import android.app.Activity
import android.widget.Button
import android.widget.CompoundButton
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.activity.settings.SevereWeatherAlertsActivity
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.location.LocationDisclaimerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationDisclaimerActivityTest {

    @get:Rule
    val standIn = StandInRule()

    /** What SevereWeatherAlertsActivity starts when storm approaching is turned on without location permission. */
    private fun disclaimerForStormApproaching(): android.content.Intent {
        val settings = standIn.buildActivity(SevereWeatherAlertsActivity::class.java).setup().get()
        settings.findViewById<CompoundButton>(R.id.severeWeather_stormApproachingSwitch).performClick()
        // The settings screen must start the disclaimer for result. The helper fails the test if
        // the next activity started for result is anything else.
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(LocationDisclaimerActivity::class.java.name, started.intent.component?.className)
        return started.intent
    }

    @Test
    fun `location permission is asked for only after the disclaimer is accepted`() {
        val controller = standIn.buildActivity(LocationDisclaimerActivity::class.java, disclaimerForStormApproaching()).setup()
        val disclaimer = controller.get()
        assertFalse(LocationDisclaimerManager.hasUserAcceptedDisclaimer)
        // Opening the screen requests no permission; a request comes only after agreeing.
        assertNull(shadowOf(disclaimer).lastRequestedPermission)

        disclaimer.findViewById<Button>(R.id.locationDisclaimer_agreeBt).performClick()
        assertTrue(LocationDisclaimerManager.hasUserAcceptedDisclaimer)
        // Fine and background location are requested together, in this order, in a single request.
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            shadowOf(disclaimer).lastRequestedPermission.requestedPermissions.toList()
        )
        // Agreeing makes no request that reaches the server's twcRequests list.
        assertTrue(standIn.server.twcRequests.isEmpty())
    }

    @Test
    fun `declining the disclaimer asks for no permission and turns nothing on`() {
        val disclaimer = standIn.buildActivity(LocationDisclaimerActivity::class.java, disclaimerForStormApproaching()).setup().get()

        disclaimer.findViewById<Button>(R.id.locationDisclaimer_declineBt).performClick()
        // Declining returns RESULT_CANCELED to the settings screen that started it, and finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(disclaimer).resultCode)
        assertTrue(disclaimer.isFinishing)
        assertFalse(LocationDisclaimerManager.hasUserAcceptedDisclaimer)
        assertNull(shadowOf(disclaimer).lastRequestedPermission)
        // The storm-approaching setting that started the flow stays off.
        assertFalse(SharedPrefsUtils.isStormApproachingEnabled())
    }
}
