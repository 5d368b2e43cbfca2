/*
 * Declares what a video player exposes to callers: it can query playback, controller, ad and
 * caption state, control playback and seeking, and read the current playlist item and playlist.
 */
package com.torneren.android.app.videoplayer

interface PlayerAdapter {
    fun isPlaying() : Boolean
    fun isCaptionsEnabled() : Boolean
    fun isShowingController() : Boolean
    fun isShowingAd() : Boolean
    fun getCurrentPosition() : Long

    fun resume()
    fun pause()
    fun refresh()
    fun releasePlayer()
    fun playItemAtPlaylistIndex(index: Int)

    fun showControls(show: Boolean)
    fun toggleControlsAlwaysVisible(keepVisible: Boolean)
    fun seekTo(positionMs: Long)
    fun canSeekBy(offset: Long) : Boolean

    fun enableCaptions(doEnable: Boolean)
    fun getCurrentPlaylistItem() : PlaylistItem?
    fun getCurrentPlaylist() : List<PlaylistItem>
}
