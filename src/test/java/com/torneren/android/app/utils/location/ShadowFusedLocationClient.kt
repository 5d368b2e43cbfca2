/*
 * Robolectric shadow that replaces FusedLocationProviderClient, so location code runs without
 * Google Play services. Both the last known location and each requested update come from the
 * companion's location, which tests set before the code under test asks. Every task it returns has
 * already succeeded.
 */
package com.torneren.android.app.utils.location

import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test shadow for the fused location client, which needs Google Play services: answers
 * [location] as the last known and as every fresh location.
 */
@Implements(FusedLocationProviderClient::class)
class ShadowFusedLocationClient {

    @Implementation
    fun getLastLocation(): Task<Location> = Tasks.forResult(location)

    @Implementation
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        // Delivers the result to the callback at once, before the method returns, and only when a
        // location is set, so with none the callback is never called.
        location?.let { callback.onLocationResult(LocationResult.create(listOf(it))) }
        return Tasks.forResult(null)
    }

    @Implementation
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Tasks.forResult(null)

    companion object {
        // Companion state, so one value is shared by every client instance in the process.
        var location: Location? = null

        // A Location with only latitude and longitude set, under the provider name "fused".
        fun at(latitude: Double, longitude: Double) = Location("fused").apply {
            this.latitude = latitude
            this.longitude = longitude
        }
    }
}
