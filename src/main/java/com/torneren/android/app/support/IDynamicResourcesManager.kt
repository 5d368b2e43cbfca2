package com.torneren.android.app.support

/**
 * Keeps track of resources whose content changes over time, so that cached copies older than a
 * time to live can be dropped.
 */
interface IDynamicResourcesManager<T> {
    fun isDynamicResource(resource: T): Boolean
    fun startUsingResource(resource: T)
    fun clearAllInvalidResources()
}
