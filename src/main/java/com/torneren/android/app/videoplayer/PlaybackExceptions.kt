package com.torneren.android.app.videoplayer

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.upstream.HttpDataSource

/**
 * Whether the player fell behind the live window of a live stream; the fragment then reloads at
 * the live edge.
 */
fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) return false
    return isExceptionCausedBy(e, BehindLiveWindowException::class.java)
}

/**
 * Whether the error or any of its causes is of the given class.
 */
fun isExceptionCausedBy(e: ExoPlaybackException, cause: Class<out Throwable>): Boolean {
    var throwable: Throwable? = e
    while (throwable != null) {
        if (cause.isInstance(throwable)) return true
        throwable = throwable.cause
    }
    return false
}

/**
 * Whether the server refused the stream (HTTP 403) or no longer has it (HTTP 404); the fragment
 * then treats the item as finished.
 */
fun isStreamNotAccessible(e: ExoPlaybackException): Boolean {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) return false
    var throwable: Throwable? = e
    while (throwable != null) {
        if (throwable is HttpDataSource.InvalidResponseCodeException) {
            return throwable.responseCode == 403 || throwable.responseCode == 404
        }
        throwable = throwable.cause
    }
    return false
}
