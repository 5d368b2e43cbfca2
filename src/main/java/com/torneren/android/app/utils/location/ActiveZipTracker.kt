package com.torneren.android.app.utils.location

import android.content.Context

import com.elnefen.android.hub.androidutils.permissions.hasLocationPermissions
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.application.Application
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.logEventReceived
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.DataUtils
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Manages determining and storing current active zip
 * @property shouldWaitForCurrentZipUpdate Set to true while the current location zip is being updated
 */
object ActiveZipTracker : CoroutineScope {

    /**
     * The object is created on first access, and only then does init register it to the event bus
     * for foreground events.
     */
    val context: Context = Application.INSTANCE.applicationContext
    private val zipGetter: ZipGetter = ZipGetter(context, AddressResolverImpl(context))
    /**
     * SupervisorJob keeps one failed lookup from cancelling the scope, so later updates can still
     * launch.
     */
    override val coroutineContext: CoroutineContext by lazy { Dispatchers.Default + SupervisorJob() + CoroutineName(
        LOG_TAG
    ) }

    /**
     * Held only in memory, unlike the manual zip in shared preferences; null until a lookup
     * succeeds or the location button supplies one.
     */
    var userCurrentLocationZip: String? = null

    var shouldWaitForCurrentZipUpdate: Boolean = false

    init {
        registerToEventBus()
    }

    fun getDefaultZip(): String {
        return SharedPrefsUtils.getDefaultZipString()
    }

    var userManuallyInputtedZip: String
        get() = SharedPrefsUtils.getUserManuallyInputtedZipString()
        /**
         * Written only from this object; an empty string is stored to mean no manual zip.
         */
        private set(value) {
            SharedPrefsUtils.setUserManuallyInputtedZipString(value)
        }

    var followMeZip: String
        get() = SharedPrefsUtils.getUserLocationZip()
        set(value) {
            SharedPrefsUtils.setUserLocationZip(value)
        }

    fun getActiveZip(): String {
        // manually inputted zip from user takes precedence over the current user zip set via "Find my location" button
        // The current zip is set automatically by the app to the user's current zip found when the app is opened while app is in foreground
        // The manually set zip should remain until the user hits "Find my location"
        // What this means is if the user manually enters a zip, the app should not override the manual zip
        val potentialValidUserInputtedZip = userManuallyInputtedZip.takeIf { DataUtils.isZipValid(it) }

        if (potentialValidUserInputtedZip != null)
            return potentialValidUserInputtedZip

        val currentUserCurrentLocationZip = userCurrentLocationZip
        val potentialValidCurrentLocationZip = currentUserCurrentLocationZip.takeIf {
            DataUtils.isZipValid(currentUserCurrentLocationZip)
        }

        // Without location permissions or a valid location zip, fall back to the default zip
        if (!context.hasLocationPermissions() || potentialValidCurrentLocationZip == null)
            return getDefaultZip()

        return potentialValidCurrentLocationZip
    }

    @Subscribe
    fun onAppForegrounded(event: AppStateEvent.OnAppForegroundedEvent) {
        logEventReceived(event)
        if (context.hasLocationPermissions()) {
            // Only an invalid manual zip is cleared: a valid one stays until "Find my location"
            if (!DataUtils.isZipValid(userManuallyInputtedZip)) userManuallyInputtedZip = ""
            updateCurrentUserLocation()
        }
    }

    fun updateCurrentUserLocation() {
        if (context.hasLocationPermissions()) {
            // Set before launching and cleared after the lookup whether or not it is Ok; left
            // unchanged without location permission.
            shouldWaitForCurrentZipUpdate = true

            Timber.tag(LOG_TAG)
                .i("updateCurrentUserLocation")

            launch {
                val result = zipGetter.getCurrentZip()
                if (result is ZipResult.Ok) {
                    // A non-Ok result keeps the previous location zip.
                    userCurrentLocationZip = result.zip
                    HTVEventTrackingUtils.updateBrazeCurrentZip(context)
                }

                shouldWaitForCurrentZipUpdate = false
            }
        }
    }

    fun onUserManuallyInputtedZip(zip: String) {
        userManuallyInputtedZip = zip

        // Update the current zip asap
        HTVEventTrackingUtils.updateBrazeCurrentZip(context)
    }

    fun onUserGotZipViaLocationButton(zip: String) {
        // Clearing the manual zip lets getActiveZip fall through to this location zip.
        userManuallyInputtedZip = ""
        userCurrentLocationZip = zip
        HTVEventTrackingUtils.updateBrazeCurrentZip(context)
    }
}
