package com.torneren.android.app.support

import com.torneren.android.app.application.AppConstants

/**
 * Transient image URLs ([AppConstants.TRANSIENT_IMAGE_TEXT]) show content that changes, e.g. radar
 * maps. Each is timed from its first use; once older than [ttlMs] it is evicted from the image cache
 * by [buster] and timed anew on its next use.
 */
class DynamicImagesManager(
    private val ttlMs: Long,
    private val buster: FrescoCachedImageBuster
) : IDynamicResourcesManager<String> {

    private val firstUse = mutableMapOf<String, Long>()

    override fun isDynamicResource(resource: String) = resource.contains(AppConstants.TRANSIENT_IMAGE_TEXT, ignoreCase = true)

    @Synchronized
    override fun startUsingResource(resource: String) {
        firstUse.getOrPut(resource) { System.currentTimeMillis() }
    }

    @Synchronized
    override fun clearAllInvalidResources() {
        val now = System.currentTimeMillis()
        firstUse.filterValues { now - it > ttlMs }.keys.forEach {
            buster.bust(it)
            firstUse.remove(it)
        }
    }
}
