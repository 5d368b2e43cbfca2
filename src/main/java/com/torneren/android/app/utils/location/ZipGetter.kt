/*
 * Finds the device's current postal code. getCurrentZip checks the location capabilities, gets a
 * location from the fused provider, hands it to the application for a geohash, then resolves it to
 * a zip through AddressResolver. Any failed step returns ZipResult.Error at once. A valid zip is
 * stored in ActiveZipTracker before it is returned.
 */
package com.torneren.android.app.utils.location

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.elnefen.android.hub.googleapiutils.getFreshLocationWithTimeout
import com.elnefen.android.hub.googleapiutils.getLastKnownLocationOrNull
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.DataUtils

class ZipGetter(
    private val context: Context,
    private val addressResolver: AddressResolver
) {

    suspend fun getCurrentZip(): ZipResult {
        // Check if there is any reason the zip isn't available

        val (errorType, error) = checkForErrorInLocationCapabilities(context)
        // A non-null error type ends the lookup here, before any location request is made.
        if (errorType != null) return ZipResult.Error(errorType, error)

        // Get current location

        val location = getLocation(context)
            ?: return ZipResult.Error(LocationError.FAILED_TO_GET_LOCATION)

        Application.INSTANCE.setBrazeUserGeoHash(location)

        // Get zip for location

        val zipOrError = getZipForLocation(location)

        // Set zip as currently viewed zip

        if (zipOrError is ZipResult.Ok) {
            // Only a successful lookup updates the tracker, so an error leaves the earlier zip in
            // place.
            ActiveZipTracker.userCurrentLocationZip = zipOrError.zip
        }

        return zipOrError
    }

    suspend fun getZipForLocation(location: Location): ZipResult {

        // Get address from location

        val addressFromLocation =
            addressResolver.getAddressFromLocation(location.latitude, location.longitude)
        val postalCode = addressFromLocation?.zip

        // Return error if zip is null or invalid

        if (postalCode == null || !DataUtils.isZipValid(postalCode)) {
            // A missing address, a missing zip and a zip that fails isZipValid all give this same
            // error.
            return ZipResult.Error(LocationError.COULD_NOT_GET_LOC_NAME)
        }

        // Return zip

        return ZipResult.Ok(postalCode)
    }

    internal suspend fun getLocation(context: Context): Location? {
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

        // Waits up to 3 seconds for a fresh fix, then up to 500 ms for the last known location.
        // The result is null only if both give nothing.
        return fusedLocationProviderClient.getFreshLocationWithTimeout(
            timeoutMs = 3_000,
        ) ?: fusedLocationProviderClient.getLastKnownLocationOrNull(
            timeoutMs = 500,
        )
    }
}
