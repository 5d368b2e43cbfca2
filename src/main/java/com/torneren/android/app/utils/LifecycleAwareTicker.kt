/*
 * Binds the inherited start() to ON_START and stop() to ON_STOP, so ticking runs only while the
 * owner is started once this is registered as its observer.
 */
package com.torneren.android.app.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

open class LifecycleAwareTicker(
    delayMs: Long,
    repetitions: Int? = null,
    onTick: (remainingTicks: Int) -> Unit
) : CountdownHelper(repetitions, delayMs, onTick), LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        stop()
    }
}
