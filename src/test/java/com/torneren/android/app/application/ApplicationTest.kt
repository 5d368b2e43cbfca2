/*
 * Boots the manifest's Application under AppRule and checks its config and the Braze geohash
 * attribute. The first test reads the default zip from the config the app starts with. The second
 * sets a fixed location with permissions granted and expects a geohash custom attribute on the
 * current user. It then denies the permissions, passes the same location again and expects the
 * attribute to be gone.
 */
package com.torneren.android.app.application

import android.Manifest
import android.location.Location
import com.appboy.Appboy
import com.torneren.android.app.AppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @get:Rule
    val appRule = AppRule()

    private val app = RuntimeEnvironment.getApplication() as Application

    @Test
    fun `the Application of the manifest boots with the baked-in config`() {
        assertEquals("62701", app.appConfig?.default_zipcode)
    }

    @Test
    fun `the location's geohash goes to Braze while location is permitted, and is taken back when not`() {
        val location = Location("test").apply { latitude = 57.64911; longitude = 10.40744 }
        val attributes = Appboy.getInstance(app).currentUser!!.customAttributes

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With both location permissions granted, the geohash of this location is expected to be
        // stored as a custom attribute.
        app.setBrazeUserGeoHash(location)
        assertEquals("u4pruydqq", attributes["geohash"])

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The location is the same, but with permissions denied the call is expected to remove the
        // attribute rather than set it.
        app.setBrazeUserGeoHash(location)
        assertNull(attributes["geohash"])
    }
}
