/*
 * Robolectric shadows that make the device look as if it has Google Play services, location
 * settings that allow every request, and a geocoder with a fixed answer. None of them checks its
 * arguments, so the result does not depend on what the code under test asks. The geocoder's answer
 * comes from a companion value that tests set.
 */
package com.torneren.android.app.utils.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Test shadow: the device has Google Play services. */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServicesAvailable {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

/** Test shadow: the device's location settings allow every request. */
@Implements(SettingsClient::class)
class ShadowLocationSettingsOn {
    @Implementation
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        Tasks.forResult(LocationSettingsResponse())
}

/** Test shadow: every geocoder answers [address] for any location. */
@Implements(Geocoder::class)
class ShadowGeocoderAddress {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)

    companion object {
        // Companion state, shared by every Geocoder instance in the process.
        var address: Address? = null
    }
}
