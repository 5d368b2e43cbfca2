package com.elnefen.android.hub.googleapiutils

import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.elnefen.android.hub.androidutils.miscellaneous.LOG_TAG
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Checks if the device location is set to the correct mode for the specified location request.
 * Remember to add the appropriate permissions to your [android.app.Activity]:
 * (usually Manifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION) before
 * trying to call this function (a SecurityException will be thrown if you don't.)
 * */
suspend fun Context.hasCorrectLocationSettingsForRequest(locationRequest: LocationRequest) =
    checkLocationSettingsForRequest(locationRequest) is TaskResult.Success

/**
 * Checks if the device location is set to the correct mode for the specified location request.
 * Remember to add the appropriate permissions to your [android.app.Activity]:
 * (usually Manifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION) before
 * trying to call this function (a SecurityException will be thrown if you don't.)
 * */
suspend fun Context.checkLocationSettingsForRequest(locationRequest: LocationRequest): TaskResult<LocationSettingsResponse> {
    val request = LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest)
        .build()

    return LocationServices.getSettingsClient(this).checkLocationSettings(request).getTaskResult(
        1,
        TimeUnit.SECONDS
    )
}

/**
 * Gets the last known location, imediately returning null if there is none, or [timeoutMs] passes.
 * Remember to add the appropriate permissions to your [android.app.Activity]:
 * (usually Manifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION) before
 * trying to call this function (a SecurityException will be thrown if you don't.)
 */
suspend fun FusedLocationProviderClient.getLastKnownLocationOrNull(timeoutMs: Long): Location? {
    // A failure or timeout yields null, the same as having no last location.
    return lastLocation.getTaskResult(timeoutMs).let {
        when (it) {
            is TaskResult.Success -> it.result
            else -> null
        }
    }
}

private const val TAG = "HUBLocationUpdates"

/**
 * Repeatedly calls [callback] with the latest device location obtained using the [request]
 * parameter.
 * Remember to add the appropriate permissions to your [android.app.Activity]:
 * (usually Manifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION) before
 * trying to call this function (a SecurityException will be thrown if you don't.)
 */
suspend fun FusedLocationProviderClient.receiveLocationUpdates(
    request: LocationRequest,
    callback: (location: Location) -> Unit
) {
    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // A null result or a result without a location is dropped, so callback only ever gets
            // a non-null Location.
            locationResult?.lastLocation?.let(callback)
        }
    }

    try {
        // A null looper delivers callbacks on the calling thread's looper, so registration runs on
        // Main, which has one.
        withContext(Dispatchers.Main) {
            requestLocationUpdates(request, locationCallback, null)
        }

        // Periodically check if we should still be collecting updates.
        @Suppress("ConstantConditionIf")
        while (true) {
            // Timber.tag applies only to the next log call, so it is set before each one.
            Timber.tag(TAG)
            Timber.d("receiveLocationUpdates(): Still listening for location")
            // The loop never exits by itself; delay is the point where cancellation stops it.
            delay(5000)
        }
    } catch (e: CancellationException) {
        // Cancellation is the normal way out of the loop; it is logged here and the function then
        // returns without rethrowing.
        Timber.tag(TAG)
        Timber.e("receiveLocationUpdates(): job was cancelled.")
    } finally {
        Timber.tag(TAG)
        Timber.e("receiveLocationUpdates(): removing location updates.")
        // Runs on cancellation and on any failure, so the callback never outlives this call.
        removeLocationUpdates(locationCallback)
    }
}

/**
 * Waits until a location is obtained, requesting updates that wait up to [maxWaitingTime] for a
 * fresh location, and checking whether one has arrived every tenth of [maxWaitingTime].
 *
 * Remember to add the appropriate permissions to your [android.app.Activity]:
 * (usually Manifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION) before
 * trying to call this function (a SecurityException will be thrown if you don't.)
 */
suspend fun FusedLocationProviderClient.waitUntilHasFreshLocation(maxWaitingTime: Long): Location? {
    return coroutineScope {
        var location: Location? = null

        val request = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            interval = 10 // Return asap.
            maxWaitTime = maxWaitingTime // Wait up to this amount of time for a fresh location.
        }

        lateinit var updatesJob: Job

        try {
            updatesJob = launch(Dispatchers.Default) {
                receiveLocationUpdates(request) { newLocation ->
                    location = newLocation
                }
            }

            @Suppress("KotlinConstantConditions")
            while (location == null) {
                Timber.tag(TAG)
                Timber.d("waitUntilHasFreshLocation: Still waiting for location")
                // Callers here always pass at least 900, so each poll waits at least 90 ms.
                delay(maxWaitingTime / 10) // Delay a percentage of the max waiting time.
            }
            return@coroutineScope location
        } finally {
            // Cancelling is what ends the endless loop in receiveLocationUpdates and unregisters
            // the callback; without it coroutineScope would wait on that child forever. This also
            // runs when an enclosing timeout cancels the wait.
            updatesJob.cancel() // Always cancel the job for waiting for a fresh location.
        }
    }
}

/**
 * Tries to obtain a fresh location, timing out if it takes more than [timeoutMs].
 *
 * Remember to add the appropriate permissions to your [android.app.Activity]:
 * (usually Manifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION) before
 * trying to call this function (a SecurityException will be thrown if you don't.)
 */
suspend fun FusedLocationProviderClient.getFreshLocationWithTimeout(timeoutMs: Long): Location? {
    // Force at least one full second of waiting, in case we receive a ridiculously low value.
    val correctedTimeout = timeoutMs.coerceAtLeast(1000L)

    // Pass slightly lower time to try to receive the location in time.
    val actualMaxWaitingTime = (correctedTimeout * 0.9).roundToLong()

    // Returns null if no location arrives within correctedTimeout. For example, timeoutMs 200
    // becomes 1000, updates may wait 900 and polling runs every 90 ms; timeoutMs 5000 gives 4500
    // and 450 ms.
    return withTimeoutOrNull(correctedTimeout) {
        Timber.tag(LOG_TAG)
        Timber.d("getFreshLocationWithTimeout: $correctedTimeout. actualMaxWaitingTime: $actualMaxWaitingTime")
        waitUntilHasFreshLocation(actualMaxWaitingTime)
    }
}
