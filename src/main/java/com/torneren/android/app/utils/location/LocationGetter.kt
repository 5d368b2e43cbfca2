package com.torneren.android.app.utils.location

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gets the zip of the device's current location for a screen, and reports it on the main thread.
 *
 * @param scope the screen's scope, so a pending request ends with the screen
 */
class LocationGetter(
    private val context: Context,
    private val scope: CoroutineScope,
    private val zipGetter: ZipGetter = ZipGetter(context, AddressResolverImpl(context))
) {

    interface Callback {
        fun onStartedFetchingLocation()
        fun onLocationSuccess(zip: String)
        fun onLocationFail(errorType: LocationError, error: Throwable?)
    }

    fun requestCurrentLocation(callback: Callback) {
        scope.launch(Dispatchers.Main) {
            callback.onStartedFetchingLocation()
            // The location checks wait on Play services tasks, which must not wait on the main thread.
            when (val result = withContext(Dispatchers.IO) { zipGetter.getCurrentZip() }) {
                is ZipResult.Ok -> callback.onLocationSuccess(result.zip)
                is ZipResult.Error -> callback.onLocationFail(result.errorType, result.error)
            }
        }
    }
}
