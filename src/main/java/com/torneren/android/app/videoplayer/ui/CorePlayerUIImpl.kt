/*
 * Builds and runs the video player screen: it inflates the player layout, wires its buttons, and
 * shows or hides the spinner, error, fullscreen, captions and playlist controls. createView must
 * run first, because every other method reads the containerView it sets. Button handlers call back
 * into playerAdapter or post fullscreen events, while the toggle methods are driven from outside
 * to match the player state.
 */
package com.torneren.android.app.videoplayer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.exoplayer2.ui.PlayerView
import com.torneren.android.app.R
import com.torneren.android.app.support.events.ClickedEnterFullscreenEvent
import com.torneren.android.app.support.events.ClickedExitFullscreenEvent
import com.torneren.android.app.support.events.postEvent
import com.torneren.android.app.utils.setTint
import com.torneren.android.app.utils.kotlinextensions.setVisible
import com.torneren.android.app.videoplayer.PlayerAdapter
import com.torneren.android.app.videoplayer.PlaylistItem
import kotlinx.android.extensions.LayoutContainer

class CorePlayerUIImpl(private val playerAdapter: PlayerAdapter) : CorePlayerUI, LayoutContainer {
    /**
     * Set only by createView; reading it before then throws, so each lookup below depends on
     * createView having run.
     */
    override lateinit var containerView: View
    override val exoplayerView: PlayerView get() = containerView.findViewById(R.id.simpleExoPlayerView)

    var onBackButtonClick: () -> Unit = {}

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        containerView = inflater.inflate(R.layout.fragment_exo_player, container, false)
        return containerView
    }

    override fun onViewReady(view: View) {
        // Buttons looked up with nullable types and ?. are optional in the layout, and a missing
        // one just gets no listener. Refresh hides the error container before asking the adapter
        // to reload.
        containerView.findViewById<Button?>(R.id.buttonRefresh)?.setOnClickListener {
            toggleErrorContainer(showError = false)
            playerAdapter.refresh()
        }
        containerView.findViewById<Button?>(R.id.buttonBack)?.setOnClickListener {
            onBackButtonClick()
        }
        containerView.findViewById<ImageButton?>(R.id.enterFullscreenButton)?.setOnClickListener {
            // Fullscreen changes are posted as events rather than applied to the view here.
            postEvent(ClickedEnterFullscreenEvent())
        }
        containerView.findViewById<ImageButton?>(R.id.exitFullscreenButton)?.setOnClickListener {
            postEvent(ClickedExitFullscreenEvent())
        }
        // Looked up without ?., so the layout must contain this button and the overlay below.
        containerView.findViewById<ImageButton>(R.id.showPlaylistBt).setOnClickListener {
            togglePlaylistOverlay(show = true)
        }
        // indexOf matches by equality in the adapter's current playlist; at index -1 nothing
        // plays, but the overlay still closes.
        containerView.findViewById<PlaylistOverlayView>(R.id.playlistOverlay).onItemClick = { item: PlaylistItem ->
            val indexInPlaylist = playerAdapter.getCurrentPlaylist().indexOf(item)
            if (indexInPlaylist >= 0) {
                playerAdapter.playItemAtPlaylistIndex(indexInPlaylist)
            }
            togglePlaylistOverlay(show = false)
        }
    }

    override fun onNewPlaylistItem(item: PlaylistItem) {
    }

    override fun togglePlaylistOverlay(show: Boolean) {
        containerView.findViewById<PlaylistOverlayView>(R.id.playlistOverlay).setVisible(show)
    }

    override fun setPlaylist(playlist: List<PlaylistItem>) {
        // The button shows only for more than one item, for example hidden for size 1 and shown
        // for size 3.
        containerView.findViewById<ImageButton>(R.id.showPlaylistBt).setVisible(playlist.size > 1)
        containerView.findViewById<PlaylistOverlayView>(R.id.playlistOverlay).setItems(playlist)
    }

    override fun toggleCaptionsButton(show: Boolean, captionsAvailable: Boolean) {
        if (show) showCaptionsButton(captionsAvailable)
        else hideCaptionsButton()
    }

    /**
     * At most one button is visible: with show=true, stateEnterFullscreen=true shows enter and
     * false shows exit, while show=false hides both.
     */
    override fun showFullScreenButton(show: Boolean, stateEnterFullscreen: Boolean) {
        containerView.findViewById<ImageButton?>(R.id.enterFullscreenButton)?.setVisible(show && stateEnterFullscreen)
        containerView.findViewById<ImageButton?>(R.id.exitFullscreenButton)?.setVisible(show && !stateEnterFullscreen)
    }

    override fun toggleLoadingSpinner(isLoading: Boolean) {
        containerView.findViewById<ProgressBar?>(R.id.videoLoadingSpinner)?.setVisible(isLoading)
    }

    override fun toggleErrorContainer(showError: Boolean) {
        containerView.findViewById<LinearLayout?>(R.id.errorContainer)?.setVisible(showError)
    }

    private fun showCaptionsButton(captionsAvailable: Boolean) {
        containerView.findViewById<ImageButton?>(R.id.closedCaptionsButton)?.let {
            it.visibility = View.VISIBLE
        }

        val tintColor = if (captionsAvailable) {
            R.color.video_player_cc_enabled_color
        } else R.color.white

        containerView.findViewById<ImageButton?>(R.id.closedCaptionsButton)?.let {
            it.setImageDrawable(setTint(it.context,
                    R.drawable.vector_closed_caption, tintColor))
        }

        containerView.findViewById<ImageButton?>(R.id.closedCaptionsButton)?.let {
            it.setOnClickListener {
                // Reads the adapter's caption state at click time, so the toggle stays correct.
                // Each call replaces the previous listener.
                playerAdapter.enableCaptions(!playerAdapter.isCaptionsEnabled())
            }
        }
    }

    private fun hideCaptionsButton() {
        containerView.findViewById<ImageButton?>(R.id.closedCaptionsButton)?.let {
            // INVISIBLE keeps the button's layout space, and the cleared listener leaves it inert
            // until showCaptionsButton sets a new one.
            it.visibility = View.INVISIBLE
        }

        containerView.findViewById<ImageButton?>(R.id.closedCaptionsButton)?.let {
            it.setOnClickListener(null)
        }
    }
}
