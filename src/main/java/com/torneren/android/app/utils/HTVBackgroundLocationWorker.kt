/*
 * A WorkManager coroutine worker that, once the user has accepted the location disclaimer, reads
 * the device location, resolves it to a zip, and then runs several update jobs in parallel. The
 * jobs update the Braze zip and geohash, refresh the follow-me weather zips, and re-register storm
 * approaching and lightning nearby alerts. Each job returns a Boolean, and any false result makes
 * the whole run retry, as does a missing location. Storm and lightning re-registration happens
 * only when the device has moved more than 800 meters from the saved coordinates. The companion
 * schedules this worker as unique periodic work every 15 minutes on a connected network, or
 * cancels it.
 */
package com.torneren.android.app.utils

import android.content.Context
import android.location.Location
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.location.ActiveZipTracker
import com.torneren.android.app.utils.location.AddressResolverImpl
import com.torneren.android.app.utils.location.LocationDisclaimerManager
import com.torneren.android.app.utils.location.ZipGetter
import com.torneren.android.app.utils.location.ZipResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class HTVBackgroundLocationWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = coroutineScope {
        Timber.tag(LOGTAG).d("doWork()")

        // Returning failure rather than retry ends this run without backoff; the periodic schedule
        // still fires again at the next interval.
        if (!LocationDisclaimerManager.hasUserAcceptedDisclaimer) {
            Timber.tag(LOGTAG).d("user did not accept disclaimer")
            return@coroutineScope Result.failure()
        }

        // A null result from either the missing helper or the location call leads to retry, so
        // WorkManager reruns the worker with backoff.
        val location = Application.INSTANCE.appInstanceFusedLocationHelper?.getLocation(true, 10000)
        if (location == null) {
            Timber.tag(LOGTAG).w("Couldn't get a location!")
            return@coroutineScope Result.retry()
        }

        // A null zip does not stop the run, because the storm, lightning and geohash jobs need
        // only the location.
        val zip = getZipForLocation(location)
        if (zip != null) {
            // The tracker is only overwritten with a resolved zip, so a failed lookup keeps the
            // previous value.
            ActiveZipTracker.userCurrentLocationZip = zip
        }

        val jobs = dispatchAllExecutionsInParallel(this, location, zip)
        // Mapping awaits every job before checking, so all jobs finish first; a single false
        // reruns the whole worker, including jobs that already succeeded.
        if (jobs.map { it.await() }.contains(false)) {
            return@coroutineScope Result.retry()
        }
        Result.success()
    }

    /**
     * Each async starts at once in the worker's coroutineScope, so the jobs run concurrently and
     * doWork cannot return until they finish; an exception in one cancels the others and
     * propagates out of doWork.
     */
    private fun dispatchAllExecutionsInParallel(
        scope: CoroutineScope,
        location: Location,
        zip: String?
    ): List<Deferred<Boolean>> {
        val jobs = mutableListOf<Deferred<Boolean>>()
        if (zip != null) {
            jobs.add(scope.async { updateBrazeCurrentZip() })
        }
        // This check excludes blank zips, while the Braze zip job above runs for any non-null zip.
        if (SharedPrefsUtils.isFollowMeEnabled() && zip.isNullOrBlank().not()) {
            jobs.add(scope.async { executeFollowMeWeather(zip!!) }) // this is safe because of above check
        }
        if (SharedPrefsUtils.isStormApproachingEnabled()) {
            jobs.add(scope.async { executeStormApproaching(location) })
        }
        if (SharedPrefsUtils.isLightningNearbyEnabled()) {
            jobs.add(scope.async { executeLightningNearby(location) })
        }
        // We should always send this location back to Braze
        jobs.add(scope.async { sendUserGeoHashToBraze(location) })
        return jobs
    }

    /**
     * Always returns true, so this job never causes a retry.
     */
    private fun sendUserGeoHashToBraze(location: Location): Boolean {
        Application.INSTANCE.setBrazeUserGeoHash(location)
        return true
    }

    /**
     * Get a zip from the user's location.
     * This suspends, so we wait for a zip before continuing on.
     */
    suspend fun getZipForLocation(location: Location): String? {
        Timber.tag(LOGTAG).d("getZipForLocation")
        val result = getZipGetter().getZipForLocation(location)
        // The result is mapped to a nullable zip, and the error type is only logged.
        return when (result) {
            is ZipResult.Ok -> result.zip
            is ZipResult.Error -> {
                Timber.tag(LOGTAG).w("Failed to get zip for location: ${result.errorType}")
                null
            }
        }
    }

    /**
     * Always returns true, so it never triggers a retry.
     */
    private fun updateBrazeCurrentZip(): Boolean {
        HTVEventTrackingUtils.updateBrazeCurrentZip(applicationContext)
        return true
    }

    private fun executeFollowMeWeather(zip: String): Boolean {
        Timber.tag(LOGTAG).d("executeFollowMeWeather")
        ActiveZipTracker.followMeZip = zip
        HTVEventTrackingUtils.refreshUserSevereWeatherZips(applicationContext)
        // Always returns true after storing the zip and requesting the refresh.
        return true
    }

    suspend fun executeStormApproaching(location: Location): Boolean {
        Timber.tag(LOGTAG).d("executeStormApproaching")
        // Staying within 800 meters counts as success, so an unchanged position never forces a
        // retry.
        if (shouldUpdateTwcLocation(
                SharedPrefsUtils.savedStormApproachingLatitude.toDouble(),
                SharedPrefsUtils.savedStormApproachingLongitude.toDouble(),
                location
            ).not()
        ) {
            Timber.tag(LOGTAG).i("No need to update Storm Approaching")
            return true
        }

        Timber.tag(LOGTAG).d("Updating Storm Approaching")
        // A false registration result propagates to doWork and makes the run retry.
        val result = TwcUtils.registerForStormApproaching(false)
        return if (result) {
            Timber.tag(LOGTAG).i("Updated Storm Approaching")
            true
        } else {
            Timber.tag(LOGTAG).w("Failed to update Storm Approaching")
            false
        }
    }

    suspend fun executeLightningNearby(location: Location): Boolean {
        Timber.tag(LOGTAG).d("executeLightningNearby")
        if (shouldUpdateTwcLocation(
                SharedPrefsUtils.savedLightningNearbyLatitude.toDouble(),
                SharedPrefsUtils.savedLightningNearbyLongitude.toDouble(),
                location
            ).not()
        ) {
            Timber.tag(LOGTAG).d("No need to update Lightning Nearby")
            return true
        }

        Timber.tag(LOGTAG).d("Updating Lightning Nearby")
        // Same flow as storm approaching: a false result here makes the whole worker retry.
        val result = TwcUtils.registerForNearbyLightning(false)
        return if (result) {
            Timber.tag(LOGTAG).i("Updated Lightning Nearby")
            true
        } else {
            Timber.tag(LOGTAG).w("Failed to update Lightning Nearby")
            false
        }
    }

    private fun shouldUpdateTwcLocation(
        savedLatitude: Double,
        savedLongitude: Double,
        currentLocation: Location
    ): Boolean {
        Timber.tag(LOGTAG).d("Saved location: ($savedLatitude, $savedLongitude)")
        Timber.tag(LOGTAG).d("Current location: (${currentLocation.latitude}, ${currentLocation.longitude})")

        val distance = meterDistanceBetweenPoints(
            savedLatitude,
            savedLongitude,
            currentLocation.latitude,
            currentLocation.longitude
        )

        // The comparison is strict, so exactly 800 meters skips the update. For example, a 0.01
        // degree change in latitude gives 6366000 × 0.01 / 57.2958 ≈ 1111 meters, so the
        // registration is updated.
        return distance > 800
    }

    private fun meterDistanceBetweenPoints(
        latitudeA: Double,
        longitudeA: Double,
        latitudeB: Double,
        longitudeB: Double
    ): Double {
        val earthRadiusMeters = 6366000

        // This value is 180/π and is used to convert degrees to radians.
        val degreesPerRadian: Double = 57.29577951308232

        val lat1 = (latitudeA / degreesPerRadian)
        val long1 = (longitudeA / degreesPerRadian)
        val lat2 = (latitudeB / degreesPerRadian)
        val long2 = (longitudeB / degreesPerRadian)

        // The sum is the dot product of the two points as unit vectors (cos lat cos lon, cos lat
        // sin lon, sin lat). acos turns it into the central angle in radians, and the radius turns
        // that into an arc length. If rounding pushes the sum just above 1, acos yields NaN, and
        // NaN > 800 is false.
        return earthRadiusMeters * acos(
            cos(lat1) * cos(long1) * cos(lat2) * cos(long2) +
                    cos(lat1) * sin(long1) * cos(lat2) * sin(long2) +
                    sin(lat1) * sin(lat2)
        )
    }

    private fun getZipGetter(): ZipGetter {
        // A new ZipGetter and resolver are built on every call.
        return ZipGetter(applicationContext, AddressResolverImpl(applicationContext))
    }

    companion object {
        /**
         * This log tag also forms the unique work name, so the cancel and schedule calls refer to
         * the same work.
         */
        private const val LOGTAG = "HTVBackgroundLocationService"
        private const val PERIODIC_JOB_TAG = "${LOGTAG}_periodic"

        /**
         * Fifteen minutes is WorkManager's minimum periodic interval.
         */
        private const val JOB_REPEAT_BASE_INTERVAL = 15L
        private val JOB_REPEAT_INTERVAL_TIMEUNIT = TimeUnit.MINUTES

        @JvmStatic
        fun cancelJob(context: Context = Application.INSTANCE.context) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork(PERIODIC_JOB_TAG)
        }

        /**
         * Schedule the regular background location job
         * @param context the app context to use
         */
        @JvmStatic
        fun scheduleJobs(context: Context = Application.INSTANCE.context) {
            // The worker runs only while a network is connected.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val periodicRequest = PeriodicWorkRequest.Builder(
                HTVBackgroundLocationWorker::class.java,
                JOB_REPEAT_BASE_INTERVAL,
                JOB_REPEAT_INTERVAL_TIMEUNIT
            )
                .setConstraints(constraints)
                .build()

            // REPLACE cancels any existing work under this name before enqueuing, so repeated
            // calls keep a single instance but restart its schedule.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    PERIODIC_JOB_TAG,
                    ExistingPeriodicWorkPolicy.REPLACE,
                    periodicRequest
                )
        }
    }
}
