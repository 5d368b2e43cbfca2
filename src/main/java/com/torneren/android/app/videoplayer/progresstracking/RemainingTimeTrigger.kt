/*
 * Holds a callback to run once remaining content time falls low enough.
 */
package com.torneren.android.app.videoplayer.progresstracking

/**
 * Fires when duration minus content position is at most timeLeftInMs.
 */
data class RemainingTimeTrigger(
    val timeLeftInMs: Long,
    override val onTriggered: () -> Unit
): VideoProgressTrigger()
