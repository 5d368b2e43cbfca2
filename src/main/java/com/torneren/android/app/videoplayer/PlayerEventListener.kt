/*
 * Adapts ExoPlayer's AnalyticsListener to a set of optional lambdas, so a caller can react to
 * metadata, errors, position discontinuities, state changes and track changes without subclassing.
 * Each override drops the EventTime and forwards the remaining arguments to the matching lambda,
 * and any lambda left out defaults to a no-op.
 */
package com.torneren.android.app.videoplayer

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

class PlayerEventListener(
    val onMetadataAction: (Metadata) -> Unit = {},
    val onPlayerErrorAction: (ExoPlaybackException) -> Unit = {},
    val onPositionDiscontinuityAction: (Int) -> Unit = {},
    val onPlayerStateChangedAction: (Boolean, Int) -> Unit = { _, _ -> },
    val onTracksChangedAction: () -> Unit = {}) : AnalyticsListener {


    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
        onMetadataAction.invoke(metadata)
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
        onPlayerErrorAction.invoke(error)
    }

    // The reason is passed on as ExoPlayer's raw Int constant, not mapped to another type.
    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, reason: Int) {
        onPositionDiscontinuityAction.invoke(reason)
    }

    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        onPlayerStateChangedAction.invoke(playWhenReady, playbackState)
    }

    // Track groups and selections are not passed on, so the action only signals that tracks
    // changed and callers must query the player or selector themselves.
    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        onTracksChangedAction.invoke()
    }


}
