/*
 * Adds Cast support to the content video player. When the device supports Cast, onCreate takes the
 * shared session manager, onResume registers a session listener and onPause removes it. loadMedia
 * stores the current item's URL in chromecastUrl and checks whether that URL is already playing on
 * a cast device; if it is, local playback pauses and an event is posted. When a cast session
 * starts, the listener loads that URL on the receiver at the current position and marks playback
 * as remote, after which onResume returns early.
 */
package com.torneren.android.app.videoplayer.fragment

import android.os.Bundle
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.elnefen.magnumapi.network.model.content.support.VideoFlavor
import com.torneren.android.app.chromecast.ChromecastUtils
import com.torneren.android.app.chromecast.HTVCastSessionManagerListener
import com.torneren.android.app.nowcast.NowcastActivity
import com.torneren.android.app.support.events.ChromecastEvent
import com.torneren.android.app.support.events.postEvent
import com.torneren.android.app.videoplayer.Playlist

abstract class HTVChromecastVideoPlayerFragment : HTVContentVideoPlayerFragment() {

    private var mCastSession: CastSession? = null
    private var mSessionManager: SessionManager? = null

    /**
     * This is a getter, so the check runs again on each access and is passed a context that may be
     * null.
     */
    private val hasChromecastSupport: Boolean
        get() = ChromecastUtils.deviceSupportsChromecast(context)

    /**
     * Set to true only in playOnChromecast; once it is true, onResume skips registering the
     * listener.
     */
    private var playingOnChromecast: Boolean = false
    var chromecastUrl: String? = null

    private val mSessionManagerListener = CastSessionManagerListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (hasChromecastSupport) {
            context?.let {
                val mCastContext = CastContext.getSharedInstance(it)
                mSessionManager = mCastContext.sessionManager
                mCastSession = mSessionManager?.currentCastSession
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The as? cast gives null if the id is absent or the view is another type, and the ?.
        // calls below then do nothing.
        val mGoogleCastButton = view.findViewById<View>(com.torneren.android.app.R.id.media_route_button) as? MediaRouteButton
        // The button is shown only inside NowcastActivity; elsewhere INVISIBLE hides it but keeps
        // its layout space.
        if (hasChromecastSupport && activity is NowcastActivity) {
            mGoogleCastButton?.visibility = View.VISIBLE
            CastButtonFactory.setUpMediaRouteButton(context, mGoogleCastButton)
        } else {
            mGoogleCastButton?.visibility = View.INVISIBLE
        }

    }

    override fun onResume() {
        super.onResume()

        if (playingOnChromecast) {
            return
        }

        // mSessionManager stays null when onCreate found no Cast support or no context, so this
        // whole block is skipped.
        mSessionManager?.takeIf { hasChromecastSupport }?.let {
            // The session is fetched again because onPause clears it and it may have changed while
            // paused.
            mCastSession = it.currentCastSession
            it.addSessionManagerListener(mSessionManagerListener)

            // Check if media is already playing
            checkIfPlayingInChromecastAndNotify()
        }
    }

    override fun onPause() {
        super.onPause()

        if (hasChromecastSupport) {
            mSessionManager?.removeSessionManagerListener(mSessionManagerListener)
            mCastSession = null
        }
    }

    override fun loadMedia(newPlaylist: Playlist) {
        super.loadMedia(newPlaylist)
        // This must be set before the check below, which compares the cast device's media against
        // this URL.
        chromecastUrl = currentPlayingItem?.url
        checkIfPlayingInChromecastAndNotify()
    }

    private fun checkIfPlayingInChromecastAndNotify() {
        if (hasChromecastSupport) {
            // Check if media is already playing
            val isMediaBeingStreamed = ChromecastUtils.isMediaAlreadyPlayingOnCast(context, chromecastUrl ?: "")

            if (isMediaBeingStreamed) {
                this.onStartedStreamingToChromecast()
            }
        }
    }

    private fun playOnChromecast() {
        context?.let {
            chromecastUrl?.let {
                val itemTitle = currentPlayingItem?.title ?: ""
                val itemSubtitle = currentPlayingItem?.subtitle ?: ""

                // The !! assertions rely on the enclosing lets having just seen both values as
                // non-null; the stream is always described as M3U8.
                val mMediaInfo = ChromecastUtils.buildMediaInfo(
                    context!!, itemTitle, itemSubtitle, null, chromecastUrl!!,
                    VideoFlavor.FORMAT_M3U8
                )

                val mMediaLoadOptions = MediaLoadOptions.Builder()
                    .setAutoplay(true)
                    .setPlayPosition(position)
                    .build()

                mCastSession?.remoteMediaClient?.load(mMediaInfo, mMediaLoadOptions)

                //Update the state
                playingOnChromecast = true
                onStartedStreamingToChromecast()
            }
        }
    }

    protected fun onStartedStreamingToChromecast() {
        // Pausing locally stops the phone and the receiver from playing at once.
        pause()
        postEvent(ChromecastEvent.OnStartedStreamingToChromecastEvent(chromecastUrl))
    }

    inner class CastSessionManagerListener : HTVCastSessionManagerListener() {
        override fun onSessionStarted(session: Session, sessionId: String) {
            super.onSessionStarted(session, sessionId)
            // The session is read back from the manager rather than taken from the callback's
            // session argument.
            mCastSession = mSessionManager?.currentCastSession
            playOnChromecast()
        }
    }

}
