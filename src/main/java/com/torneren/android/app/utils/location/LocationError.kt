/*
 * Names the ways getting a location can fail, and checks a request against them in a fixed order:
 * permission, disclaimer acceptance, Play Services, then location settings. The first failing
 * check wins and is paired with any throwable from the settings check. A result of (null, null)
 * means location can be used.
 */
package com.torneren.android.app.utils.location

import android.content.Context
import com.google.android.gms.location.LocationRequest
import com.elnefen.android.hub.androidutils.permissions.hasLocationPermissions
import com.elnefen.android.hub.googleapiutils.TaskResult
import com.elnefen.android.hub.googleapiutils.checkLocationSettingsForRequest
import com.elnefen.android.hub.googleapiutils.hasGooglePlayServices

enum class LocationError {
    LOCATION_DISCLAIMER_NOT_ACCEPTED,
    NO_PERMISSION,
    PLAY_SERVICES_NOT_AVAILABLE,
    LOCATION_NOT_ENABLED,
    FAILED_TO_GET_LOCATION,
    COULD_NOT_GET_LOC_NAME,
    UNKNOWN;
}

/**
 * Example: with no permission and no accepted disclaimer, the result is NO_PERMISSION to null,
 * because later checks never run. Callers that omit locationRequest have settings checked against
 * a default request.
 */
suspend fun checkForErrorInLocationCapabilities(
    context: Context,
    locationRequest: LocationRequest = LocationRequest.create()
): Pair<LocationError?, Throwable?> {
    if (!context.hasLocationPermissions()) {
        return LocationError.NO_PERMISSION to null
    } else if (!LocationDisclaimerManager.hasUserAcceptedDisclaimer) {
        return LocationError.LOCATION_DISCLAIMER_NOT_ACCEPTED to null
    } else if (!context.hasGooglePlayServices()) {
        return LocationError.PLAY_SERVICES_NOT_AVAILABLE to null
    } else {
        // A failed settings task gives LOCATION_NOT_ENABLED together with its error; success gives
        // null to null.
        when (val locationEnabledResult = context.checkLocationSettingsForRequest(locationRequest)) {
            is TaskResult.Failure<*> -> return LocationError.LOCATION_NOT_ENABLED to locationEnabledResult.error
            is TaskResult.Success<*> -> return null to null
        }
    }
}
