/*
 * Fans each playback and lifecycle callback out to a fixed list of trackers so that several
 * analytics trackers can watch one player as a single tracker. Every override runs the base
 * implementation first and then calls the same method on each wrapped tracker in list order. With
 * an empty list, only the base behaviour runs.
 */
package com.torneren.android.app.videoplayer.progresstracking

import com.google.android.exoplayer2.ExoPlayer

class CompositeVideoTracker(
        player: ExoPlayer,
        private val videoTrackers: List<VideoProgressTracker>
) : VideoProgressTracker(player) {

    /**
     * Wrapped trackers are started only through this call, so a wrapped tracker is never started
     * unless the composite itself is started.
     */
    override fun start() {
        super.start()
        videoTrackers.forEach { it.start() }
    }

    override fun stop() {
        super.stop()
        videoTrackers.forEach { it.stop() }
    }

    override fun onVideoStarted(isAd: Boolean) {
        super.onVideoStarted(isAd)
        videoTrackers.forEach { it.onVideoStarted(isAd) }
    }

    override fun onVideoEnded(isAd: Boolean) {
        super.onVideoEnded(isAd)
        videoTrackers.forEach { it.onVideoEnded(isAd) }
    }

    override fun onPlayPauseButtonClicked(play: Boolean) {
        super.onPlayPauseButtonClicked(play)
        videoTrackers.forEach { it.onPlayPauseButtonClicked(play) }
    }

    override fun onPlayerReadyAndResumed() {
        super.onPlayerReadyAndResumed()
        videoTrackers.forEach { it.onPlayerReadyAndResumed() }
    }

    override fun onPlayerReadyAndPaused() {
        super.onPlayerReadyAndPaused()
        videoTrackers.forEach { it.onPlayerReadyAndPaused() }
    }

    /**
     * Both seek positions pass through unchanged, so each tracker can compare them in its own way.
     */
    override fun onSeek(fromTime: Long, toTime: Long) {
        super.onSeek(fromTime, toTime)
        videoTrackers.forEach { it.onSeek(fromTime, toTime) }
    }

}
