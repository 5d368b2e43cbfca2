/*
 * Sends ExoPlayer control actions through DefaultControlDispatcher unless blockCommands is set, in
 * which case every action reports as handled without reaching the player. Play/pause and seek call
 * their callbacks first, even while blocked.
 */
package com.torneren.android.app.videoplayer

import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player

// Can block user control actions while blockCommands is set
class CustomControlsDispatcher(
        var blockCommands: Boolean = false,
        val onPlayPauseClickedAction: (playWhenReady: Boolean) -> Unit = { _ -> },
        val onSeekAction: (currentPos: Long, seekPos: Long) -> Unit = {_,_ -> }) : DefaultControlDispatcher() {

    // The callback runs before the block check, so it also sees clicks that are then swallowed.
    // Because || short-circuits, super is skipped while blocked and true is returned.
    override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
        onPlayPauseClickedAction(playWhenReady)
        return blockCommands || super.dispatchSetPlayWhenReady(player, playWhenReady)
    }

    override fun dispatchSeekTo(player: Player, windowIndex: Int, positionMs: Long): Boolean {
        // currentPosition is read before any seek happens, so a jump from 5s to 20s reports 5000
        // and 20000.
        onSeekAction(player.currentPosition, positionMs)
        return blockCommands || super.dispatchSeekTo(player, windowIndex, positionMs)
    }

    // Don't allow changing repeat mode while blocked
    override fun dispatchSetRepeatMode(player: Player, repeatMode: Int): Boolean {
        return blockCommands || super.dispatchSetRepeatMode(player, repeatMode)
    }

    // Don't allow changing shuffle mode while blocked
    override fun dispatchSetShuffleModeEnabled(player: Player, shuffleModeEnabled: Boolean): Boolean {
        return blockCommands || super.dispatchSetShuffleModeEnabled(player, shuffleModeEnabled)
    }

    // Stop is blocked the same way but has no callback.
    override fun dispatchStop(player: Player, reset: Boolean): Boolean {
        return blockCommands || super.dispatchStop(player, reset)
    }
}
