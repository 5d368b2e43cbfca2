/*
 * Tests the storm-approaching switch on the severe weather alerts screen. Before each test, all
 * three location permissions are granted and ShadowFusedLocationClient gets a fixed location.
 * stormSwitch builds the screen and finds the switch. The first test clicks the switch on and
 * checks the saved flag, the single register call and the subscription the rule's server stores
 * for the device id. It then clicks off and checks for an unregister call. The second test clears
 * the location and expects a failure toast, the switch back off and no server call.
 */
package com.torneren.android.app.activity.settings

import android.Manifest
import android.widget.CompoundButton
import android.widget.TextView
import com.appboy.Appboy
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.location.ShadowFusedLocationClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFusedLocationClient::class])
class SevereWeatherAlertsActivityTest {

    @get:Rule
    val standIn = StandInRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantLocation() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        // These coordinates are asserted later in the subscription's locs and in the saved
        // latitude.
        ShadowFusedLocationClient.location = ShadowFusedLocationClient.at(39.7817, -89.6501)
    }

    private fun stormSwitch(): CompoundButton =
        standIn.buildActivity(SevereWeatherAlertsActivity::class.java).setup().get()
            .findViewById(R.id.severeWeather_stormApproachingSwitch)

    @Test
    fun `turning storm approaching on registers with TWC and off unregisters`() {
        val toggle = stormSwitch()
        // twcSubscriptions is looked up by this device id, read from the same Appboy instance the
        // app gets.
        val deviceId = Appboy.getInstance(app).deviceId

        toggle.performClick()
        // Registration completes asynchronously, so the saved flag is polled before the request is
        // inspected.
        assertTrue(standIn.waitUntil { SharedPrefsUtils.isStormApproachingEnabled() })
        assertTrue(toggle.isChecked)
        // single throws unless exactly one request was made, so one click must cause exactly one
        // register call.
        val (path, body) = standIn.server.twcRequests.single()
        assertEquals("register", path)
        assertEquals("wsam", body["siteCode"].asString)
        val setting = standIn.server.twcSubscriptions(deviceId).single()
        assertEquals(8, setting["type"].asInt)
        assertEquals(30, setting["freq"].asInt)
        assertEquals(60, setting["maxStartTime"].asInt)
        val loc = setting["locs"].asJsonArray[0].asJsonObject
        assertEquals(39.7817, loc["lat"].asDouble, 1e-6)
        assertEquals(-89.6501, loc["lng"].asDouble, 1e-6)
        // The saved latitude is a Float, which is why the tolerance is looser than for the doubles
        // in the request body.
        assertEquals(39.7817f, SharedPrefsUtils.savedStormApproachingLatitude, 1e-4f)

        toggle.performClick()
        // The flag is expected to be cleared at once on the second click, while the unregister
        // request is waited for.
        assertFalse(SharedPrefsUtils.isStormApproachingEnabled())
        assertTrue(standIn.waitUntil { standIn.server.twcRequests.size == 2 })
        assertEquals("unregister", standIn.server.twcRequests[1].first)
        // After unregistering, the server holds no subscription for this device.
        assertTrue(standIn.server.twcSubscriptions(deviceId).isEmpty())
    }

    @Test
    fun `without a location the registration fails and the toggle goes back off`() {
        // A null location overrides the one set in grantLocation, so registration has nothing to
        // send.
        ShadowFusedLocationClient.location = null
        val toggle = stormSwitch()

        toggle.performClick()
        assertTrue(standIn.waitUntil {
            // The toast uses a custom view, so its text is read from the toast_text view inside
            // it.
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() ==
                app.getString(R.string.severe_weather_registration_failed)
        })
        assertFalse(toggle.isChecked)
        assertFalse(SharedPrefsUtils.isStormApproachingEnabled())
        assertTrue(standIn.server.twcRequests.isEmpty())
    }
}
