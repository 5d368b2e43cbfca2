/*
 * Caches Content objects by coid in a size-bounded LRU map, stamping each with its insertion time;
 * getContent treats entries older than ttlMs as absent and removes them when read.
 */
package com.torneren.android.app.data.local

import android.util.LruCache

import com.elnefen.magnumapi.network.model.content.Content

class ContentCache (
    size: Int,
    private val ttlMs: Long
): LruCache<Int, ContentCache.ContentWithTTL>(size) {

    data class ContentWithTTL(val content: Content, val tstamp: Long)

    /**
     * A null content is silently ignored.
     */
    fun put(content: Content?) {
        if (null == content) {
            return
        }
        put(content.coid, ContentWithTTL(content, System.currentTimeMillis()))
    }

    fun getContent(coid: Int): Content? {
        val entry = get(coid)
        return if (null != entry) {
            // Entries older than ttlMs are dropped when read
            if (System.currentTimeMillis() - ttlMs > entry.tstamp) {
                // With ttlMs 60000, an entry stamped at 0 and read at 60001 is removed; read at
                // 60000, it is kept.
                remove(coid)
                null
            } else {
                entry.content
            }
        } else {
            null
        }

    }
}
