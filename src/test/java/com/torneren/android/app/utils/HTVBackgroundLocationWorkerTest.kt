/*
 * Robolectric tests for HTVBackgroundLocationWorker and for scheduling it when the app comes to
 * the foreground. Every test starts with fine, coarse and background location granted, storm
 * approaching enabled, and a saved registered position. The worker gets its location from
 * ShadowFusedLocationClient.location. runWorker builds WorkerParameters by hand, runs doWork in a
 * coroutine and waits for it. Requests to TWC are read back from the rule's server to see whether
 * the worker re-registered.
 */
package com.torneren.android.app.utils

import android.Manifest
import android.content.Context
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.torneren.android.app.StandInRule
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.utils.location.ShadowFusedLocationClient
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFusedLocationClient::class])
class HTVBackgroundLocationWorkerTest {

    @get:Rule
    val standIn = StandInRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun registeredForStormApproachingHere() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        SharedPrefsUtils.setStormApproachingEnabled(true)
        SharedPrefsUtils.savedStormApproachingLatitude = 39.7817f
        SharedPrefsUtils.savedStormApproachingLongitude = -89.6501f
    }

    /** Runs the worker off the main thread, which keeps running its looper meanwhile. */
    private fun runWorker(): ListenableWorker.Result {
        // One thread for the worker's background tasks. It is shut down once the work has
        // finished.
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            object : ProgressUpdater {
                // The returned futures are never completed, so progress and foreground updates go
                // nowhere.
                override fun updateProgress(context: Context, id: UUID, data: Data) = SettableFuture.create<Void>()
            },
            object : ForegroundUpdater {
                override fun setForegroundAsync(context: Context, id: UUID, foregroundInfo: ForegroundInfo) =
                    SettableFuture.create<Void>()
            }
        )
        val worker = HTVBackgroundLocationWorker(app, params)
        // doWork runs off the main thread while waitUntil keeps the main looper turning, so
        // callbacks the worker waits for on the main thread can run.
        val work = GlobalScope.async { worker.doWork() }
        // A timeout after 30 seconds fails the test instead of hanging it.
        assertTrue(standIn.waitUntil(30_000) { work.isCompleted })
        executor.shutdown()
        // The work has already completed here, so runBlocking only unwraps the result or rethrows
        // its exception.
        return runBlocking { work.await() }
    }

    @Test
    fun `coming to the foreground schedules the worker with background location and cancels it without`() {
        // Storm approaching off: the foreground's permission check then has nothing to unregister.
        SharedPrefsUtils.setStormApproachingEnabled(false)
        // Work is looked up by the tag that equals the worker's class name, and only the states
        // are kept.
        val jobStates = {
            WorkManager.getInstance(app).getWorkInfosByTag(HTVBackgroundLocationWorker::class.java.name).get().map { it.state }
        }
        EventBus.getDefault().post(AppStateEvent.OnAppForegroundedEvent())
        // Exactly one job: a foreground event with background location allowed enqueues the
        // worker.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), jobStates())

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        EventBus.getDefault().post(AppStateEvent.OnAppForegroundedEvent())
        // The same event without background location leaves the job cancelled, not removed.
        assertEquals(listOf(WorkInfo.State.CANCELLED), jobStates())
    }

    @Test
    fun `a location 1 km from the registered one re-registers storm approaching with TWC`() {
        // Marks version 1 of the location disclaimer as agreed, which the last test leaves unset.
        SharedPrefsUtils.agreedToLocationDisclaimerVersion = 1
        // Latitude 0.009 degrees north of the saved one (39.7907 minus 39.7817), about 1.0 km at
        // roughly 111 km per degree.
        ShadowFusedLocationClient.location = ShadowFusedLocationClient.at(39.7907, -89.6501)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        // single fails unless the worker sent exactly one request to TWC.
        val (path, body) = standIn.server.twcRequests.single()
        assertEquals("register", path)
        // The new latitude is expected in the first location of the first push setting of the
        // request body.
        val loc = body["pushSettings"].asJsonArray[0].asJsonObject["locs"].asJsonArray[0].asJsonObject
        assertEquals(39.7907, loc["lat"].asDouble, 1e-6)
        // The saved position moves to the new location, so the next run measures from there.
        assertEquals(39.7907f, SharedPrefsUtils.savedStormApproachingLatitude, 1e-4f)
    }

    @Test
    fun `a location within 800 m of the registered one leaves TWC alone`() {
        SharedPrefsUtils.agreedToLocationDisclaimerVersion = 1
        // Latitude 0.005 degrees north of the saved one, about 560 m, which is under the 800 m in
        // the test name.
        ShadowFusedLocationClient.location = ShadowFusedLocationClient.at(39.7867, -89.6501)

        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(standIn.server.twcRequests.isEmpty())
    }

    @Test
    fun `without the accepted location disclaimer the worker uses no location and fails`() {
        // The location is 1 km away as in the re-register test, so only the missing disclaimer
        // agreement changes the outcome.
        ShadowFusedLocationClient.location = ShadowFusedLocationClient.at(39.7907, -89.6501)

        assertEquals(ListenableWorker.Result.failure(), runWorker())
        assertTrue(standIn.server.twcRequests.isEmpty())
        // The saved latitude stays at its starting value.
        assertEquals(39.7817f, SharedPrefsUtils.savedStormApproachingLatitude, 1e-4f)
    }
}
