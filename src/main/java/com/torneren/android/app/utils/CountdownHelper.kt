/*
 * Runs a repeating tick on Dispatchers.Default that calls onTickAction and then waits delayMs.
 * Without repetitions it counts up from 0 until stopped; with repetitions it counts down to 0.
 * start() stops any earlier run and creates a new Job for each run, and stop() cancels that Job.
 */
package com.torneren.android.app.utils

import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

open class CountdownHelper(
    private val repetitions: Int? = null,
    var delayMs: Long = 1000,
    protected val onTickAction: (timerValue: Int) -> Unit
): CoroutineScope {

    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    var isStarted: Boolean = false
        private set
    private var counter = 0

    fun start() {
        Timber.tag(LOG_TAG)
        Timber.v("start")
        // The running loop is cancelled before job is replaced, because after the replacement the
        // old Job can no longer be reached.
        stop()
        isStarted = true
        job = Job()
        if (repetitions == null) {
            runIndefinitely()
        } else {
            runNTimes(repetitions)
        }
    }

    private fun runIndefinitely() {
        counter = 0
        launch {
            while(isActive) {
                onTickAction(counter)

                delay(delayMs)
                ++counter
            }
        }
    }

    private fun runNTimes(n: Int) {
        counter = n
        launch {
            // With repetitions 3 the ticks receive 3, 2, 1 and 0, so there are four calls because
            // the check is counter >= 0.
            while(isActive && counter >= 0) {
                onTickAction(counter)

                delay(delayMs)
                --counter
            }
        }
    }

    fun stop() {
        Timber.tag(LOG_TAG)
        Timber.v("stop")
        // job is lateinit, so it is only read after start has assigned it.
        if (isStarted) {
            job.cancel()
        }
        isStarted = false
    }
}
