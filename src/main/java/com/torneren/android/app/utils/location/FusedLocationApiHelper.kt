/*
 * Keeps a device location up to date while the app is in the foreground, and also offers a one-off
 * lookup. Event-bus subscriptions, registered in init, drive the lifecycle. Foregrounding, a
 * finished permission request or an accepted disclaimer call startUpdatesIfPossible, which checks
 * capabilities on a coroutine, seeds currentLocation from the last known fix and starts a job that
 * streams updates into onNewLocationData. Backgrounding cancels that job. Stored locations are
 * passed to the application's geohash setter, and getLocation works apart from the stream.
 */
package com.torneren.android.app.utils.location

import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.elnefen.android.hub.androidutils.miscellaneous.LOG_TAG
import com.elnefen.android.hub.googleapiutils.getFreshLocationWithTimeout
import com.elnefen.android.hub.googleapiutils.getLastKnownLocationOrNull
import com.elnefen.android.hub.googleapiutils.receiveLocationUpdates
import com.torneren.android.app.application.Application
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.LocationDisclaimerAgreedEvent
import com.torneren.android.app.support.events.LocationPermissionRequestFinishedEvent
import com.torneren.android.app.support.events.logEventReceived
import com.torneren.android.app.support.events.registerToEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class FusedLocationApiHelper(
    private val appContext: Context
) : CoroutineScope by GlobalScope {

    /**
     * Written by the coroutine in startUpdatesIfPossible and by onNewLocationData. It stays null
     * until one of them gets a fix, and it is not cleared when the app is backgrounded.
     */
    var currentLocation: Location? = null

    /**
     * The running update stream. It is null before the first start and after disconnect.
     */
    private var locationUpdatesJob: Job? = null
    /**
     * Used by the update path only; getLocation builds its own client on each call.
     */
    private val fusedLocationProvider: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(appContext)
    }

    init {
        registerToEventBus()
    }

    /**
     * Attempts to get a valid location, possibly providing fresh one.
     *
     * Returns a Location object or null
     *
     * @param needFreshLocation if true, this method will try aggressively to get a valid location in real-time
     */
    suspend fun getLocation(
        needFreshLocation: Boolean,
        maxTimeToWait: Long = 5000
    ): Location? {
        val fusedLocationProvider = LocationServices.getFusedLocationProviderClient(appContext)
        // With the default 5000 ms, a fresh request waits up to five seconds, and a null result
        // falls through to the last known location.
        if (needFreshLocation) {
            Timber.tag(LOG_TAG)
            Timber.d("Getting freshLocation")
            val freshLocation: Location? = fusedLocationProvider.getFreshLocationWithTimeout(maxTimeToWait)
            Timber.tag(LOG_TAG)
            Timber.d("freshLocation: $freshLocation")

            if (freshLocation != null) {
                // only return valid fresh location
                return freshLocation
            }
        }

        // Also the only path when needFreshLocation is false. It waits up to 500 ms and can still
        // return null.
        val lastKnownLocation = fusedLocationProvider.getLastKnownLocationOrNull(500L)
        Timber.tag(LOG_TAG)
        Timber.d("Using lastKnownLocation: $lastKnownLocation")
        return lastKnownLocation
    }

    @Subscribe
    fun onAppForegrounded(event: AppStateEvent.OnAppForegroundedEvent) {
        logEventReceived(event)
        startUpdatesIfPossible()
        // Here currentLocation may still hold the earlier value, because startUpdatesIfPossible
        // assigns it later inside a launched coroutine.
        Application.INSTANCE.setBrazeUserGeoHash(currentLocation)
    }

    @Subscribe
    fun onLocationPermissionRequestFinished(event: LocationPermissionRequestFinishedEvent) {
        logEventReceived(event)
        startUpdatesIfPossible()
        Application.INSTANCE.setBrazeUserGeoHash(currentLocation)
    }

    @Subscribe
    fun onLocationDisclaimerAccepted(event: LocationDisclaimerAgreedEvent) {
        logEventReceived(event)
        // Unlike the two handlers above, this one does not push the geohash.
        startUpdatesIfPossible()
    }

    @Subscribe
    fun onAppBackgrounded(event: AppStateEvent.OnAppBackgroundedEvent) {
        logEventReceived(event)
        // Only stops the stream; the last currentLocation is kept.
        disconnect()
    }

    @Synchronized fun startUpdatesIfPossible() {
        // Returns early when a job exists and is not cancelled. A null job (never started, or
        // cleared by disconnect) or a cancelled one lets a new start proceed.
        if (locationUpdatesJob?.isCancelled?.not() == true) return

        launch {
            // Only the error kind is used; the throwable in the second slot is discarded.
            val locationError = checkForErrorInLocationCapabilities(appContext).first
            if (locationError != null) {
                Timber.tag(this@FusedLocationApiHelper.LOG_TAG)
                Timber.i("Location Capability error: $locationError")
            } else {
                // Seeds currentLocation from the cached fix, waiting up to 1000 ms, before
                // periodic updates begin.
                currentLocation = fusedLocationProvider.getLastKnownLocationOrNull(1000L)
                requestUpdates()
            }
        }
    }

    private fun requestUpdates() {
        // Cancelling first keeps at most one stream referenced by locationUpdatesJob.
        locationUpdatesJob?.cancel()
        val locationRequest = getLocationRequest()
        locationUpdatesJob = launch {
            fusedLocationProvider.receiveLocationUpdates(locationRequest, ::onNewLocationData)
        }
    }

    private fun disconnect() {
        locationUpdatesJob?.cancel()
        locationUpdatesJob = null
    }

    /**
     * Balanced power accuracy, with a target interval of 120000 ms; fastestInterval lets updates
     * arrive as often as every 15000 ms when other requests produce them.
     */
    private fun getLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            interval = UPDATE_INTERVAL
            fastestInterval = FASTEST_INTERVAL
        }
    }

    /**
     * Passed by reference to receiveLocationUpdates as the callback for each delivered location.
     */
    internal fun onNewLocationData(newLocation: Location) {
        Timber.tag(LOG_TAG)
        Timber.i("Received periodic Location update: $newLocation")
        currentLocation = newLocation
        Application.INSTANCE.setBrazeUserGeoHash(currentLocation)
    }

    companion object {
        private const val UPDATE_INTERVAL = 120_000L // Every 2 minutes
        private const val FASTEST_INTERVAL = 15_000L // Every 15 seconds
    }
}
