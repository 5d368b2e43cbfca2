package com.torneren.android.app.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Allows observing [LiveData] and being lifecycle-aware. Removes the need to have an observer instance as part of the containing [LifecycleOwner].
 */
fun <T> LifecycleOwner.doOnChange(liveData: LiveData<T>, onChange: (T) -> Unit) {
    // Each call adds a new observer. It gets updates only while this owner is started and is
    // removed on destroy.
    liveData.observe(this, Observer(onChange))
}
