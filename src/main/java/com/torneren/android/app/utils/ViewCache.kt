package com.torneren.android.app.utils

import android.view.View

/**
 * A cache of views by key, for example ad views by feed position.
 */
interface ViewCache<in T> {
    operator fun get(index: T): View?
    operator fun set(index: T, v: View)
    fun remove(index: T): View?
    fun clear()
}
