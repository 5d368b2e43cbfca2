/*
 * Takes a stream URL from the intent and hands it to the player fragment declared in the layout.
 * The fragment receives it as a one-item live playlist, with the ad tag extra passed alongside. If
 * the URL is null or blank, or the fragment is not an HTVCoreVideoPlayerFragment, the user sees
 * the config's error message or the built-in string, and the screen closes.
 */
package com.torneren.android.app.nowcast

import android.os.Bundle
import com.torneren.android.app.R
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.videoplayer.Playlist
import com.torneren.android.app.videoplayer.PlaylistItem
import com.torneren.android.app.videoplayer.fragment.HTVCoreVideoPlayerFragment
import timber.log.Timber

/**
 * Plays the nowcast stream of the "videoStream" extra in the player fragment, with the "adTag"
 * preroll; the fragment shows the cast button on this screen.
 */
class NowcastActivity : HTVActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nowcast)

        val stream = intent.getStringExtra(AppConstants.BUNDLE_ARG_VIDEO_STREAM)
        // Looked up after setContentView, which inflates the layout that declares the fragment.
        val player = supportFragmentManager.findFragmentById(R.id.exo_fragment) as? HTVCoreVideoPlayerFragment
        if (stream.isNullOrBlank() || player == null) {
            Timber.tag(LOG_TAG).e("No nowcast stream to play")
            showHtvToast(app.appConfig?.nowcast_error_msg ?: getString(R.string.nowcast_error))
            finish()
            // finish() does not stop onCreate, so this return keeps loadMedia from being called.
            return
        }

        // With no app config the live item has an empty title.
        val title = app.appConfig?.nowcast_title.orEmpty()
        // The ad tag extra may be null and is passed on as is.
        player.loadMedia(Playlist(
                listOf(PlaylistItem(title = title, url = stream, isLive = true, isNowcast = true)),
                intent.getStringExtra(AppConstants.BUNDLE_ARG_AD_TAG)))
    }
}
