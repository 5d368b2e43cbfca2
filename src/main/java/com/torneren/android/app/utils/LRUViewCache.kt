/*
 * Holds up to maxSize views keyed by T, since each view counts as one unit. A miss returns null
 * because create yields nothing. onEntryRemovedAction, which by default resets alpha to 1, runs on
 * each view that leaves through eviction, remove, replacement or clear.
 */
package com.torneren.android.app.utils

import android.util.LruCache
import android.view.View

/**
 * Cache of views to re-use, evicting the least recently used views first.
 */
open class LRUViewCache<T>(
    maxSize: Int = 30,
    var onEntryRemovedAction: (view: View) -> Unit = { view -> view.alpha = 1F }
) : ViewCache<T> {

    private val lruCache: LruCache<T, View> =
        object : LruCache<T, View>(maxSize) {
            override fun sizeOf(key: T, value: View): Int {
                return 1
            }

            override fun create(key: T): View? {
                return null
            }

            override fun entryRemoved(evicted: Boolean, key: T, oldValue: View, newValue: View?) {
                onEntryRemovedAction(oldValue)
            }
        }

    override operator fun get(index: T): View? {
        return lruCache[index]
    }

    override fun set(index: T, v: View) {
        lruCache.put(index, v)
    }

    override fun remove(index: T): View? {
        return lruCache.remove(index)
    }

    override fun clear() {
        lruCache.evictAll()
    }
}
