/*
 * Contract for a video player screen: view creation, then playlist, loading, error and caption
 * controls, plus access to the player view.
 */
package com.torneren.android.app.videoplayer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.PlayerView
import com.torneren.android.app.videoplayer.PlaylistItem

interface PlayerUI {
    fun createView(inflater: LayoutInflater, container: ViewGroup?): View
    fun onViewReady(view: View)

    fun setPlaylist(playlist: List<PlaylistItem>)
    fun togglePlaylistOverlay(show: Boolean)
    fun onNewPlaylistItem(item: PlaylistItem)

    fun toggleLoadingSpinner(isLoading: Boolean)
    fun toggleErrorContainer(showError: Boolean)

    fun toggleCaptionsButton(show: Boolean, captionsAvailable: Boolean)

    /**
     * Nullable, so callers must handle an implementation without a player view.
     */
    val exoplayerView: PlayerView?
}
