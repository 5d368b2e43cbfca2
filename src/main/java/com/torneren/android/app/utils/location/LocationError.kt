package com.torneren.android.app.utils.location

/**
 * These are the causes for location features being unavailable or failing.
 */
enum class LocationError {
    LOCATION_DISCLAIMER_NOT_ACCEPTED,
    NO_PERMISSION,
    PLAY_SERVICES_NOT_AVAILABLE,
    LOCATION_NOT_ENABLED,
    FAILED_TO_GET_LOCATION,
    COULD_NOT_GET_LOC_NAME,
    UNKNOWN;
}
