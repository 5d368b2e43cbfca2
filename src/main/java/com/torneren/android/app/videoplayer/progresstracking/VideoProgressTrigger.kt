package com.torneren.android.app.videoplayer.progresstracking

/**
 * Allow players to subscribe to a player's progress and run a callback when the player
 * reaches a certain point in the timeline or certain point left to play.
 *
 * All triggers are calculated using CONTENT VIDEO ONLY (not ads) and are checked by polling video progress.
 */
sealed class VideoProgressTrigger {
    /**
     * Cleared only by onVideoStarted; seeking back within the same video never re-arms it.
     */
    var wasTriggered = false
    abstract val onTriggered: () -> Unit
}
