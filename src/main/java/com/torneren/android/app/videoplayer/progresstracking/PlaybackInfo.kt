package com.torneren.android.app.videoplayer.progresstracking

/**
 * Snapshot of the player's content playback, read on the main thread by VideoProgressTracker.
 * Positions and duration are in milliseconds.
 */
data class PlaybackInfo(
    val isPlayingAd: Boolean,
    val isLive: Boolean,
    val currentPosition: Long,
    val duration: Long
)
