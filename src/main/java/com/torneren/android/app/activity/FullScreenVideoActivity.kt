/*
 * Shows one video full screen in a player fragment and closes itself when casting of that video
 * starts or a playlist ends. In onCreate the window is made title-less and full screen before the
 * layout is set. The fragment is then given either a serialized DetailContent or a positive
 * "itemId" from the intent, or the activity finishes. Between onStart and onStop the activity
 * listens on the event bus, and each focus gain reapplies immersive system UI flags.
 */
package com.torneren.android.app.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.chromecast.ChromecastUtils
import com.torneren.android.app.support.events.ChromecastEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.support.events.unregisterFromEventBus
import com.torneren.android.app.support.events.logEventReceived
import com.torneren.android.app.support.events.VideoStateEvent
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.videoplayer.fragment.HTVChromecastVideoPlayerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class FullScreenVideoActivity : HTVActivity() {

    /**
     * Returns null when the layout has no fragment at R.id.exo_fragment or it is of another type,
     * so callers must check.
     */
    private fun getVideoPlayerFragment() : HTVChromecastVideoPlayerFragment? {
        return supportFragmentManager.findFragmentById(R.id.exo_fragment) as? HTVChromecastVideoPlayerFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be requested before setContentView
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_exo_full_screen)

        // Without the fragment nothing can play, so the user gets a toast and the return stops the
        // rest of onCreate.
        if (getVideoPlayerFragment() == null || intent == null) {
            showHtvToast("An error happened.")
            finish()
            return
        }

        // A serialized DetailContent wins over "itemId"; the id is read only when this extra is
        // missing or of another type.
        val video = intent.getSerializableExtra("serializableVideo") as? DetailContent
        if (video != null) {
            getVideoPlayerFragment()?.loadContent(video)
        } else {
            // A missing extra yields the default 0, so only a positive id loads: an absent id or
            // -1 both reach the error branch.
            val coid = intent.getIntExtra("itemId", 0)
            if (coid > 0) {
                // The !! holds because a null fragment already returned above.
                getVideoPlayerFragment()!!.loadContent(coid)
            } else {
                Timber.tag(LOG_TAG)
                Timber.e("No valid video, coid or stream url came inside the intent... we should not be here! Aborting activity.")
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        registerToEventBus()
    }

    override fun onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, so handlers
        // run only while the activity is started.
        unregisterFromEventBus()
        super.onStop()
    }

    override fun finish(showTransition: Boolean) {
        // Every finish(Boolean) call, including the two from the event handlers, runs this first.
        applyFlippityFloppityWorkaround()
        super.finish(showTransition)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Run on each focus gain so the bars are hidden again and the layout stays full screen
        // after focus returns.
        if (hasFocus) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    @Subscribe
    fun onStartedStreamingToChromecast(event: ChromecastEvent.OnStartedStreamingToChromecastEvent) {
        logEventReceived(event)
        // Reacts only to a non-empty URL equal to this player's chromecastUrl, so casts started by
        // other players are ignored.
        if (!event.mediaUrl.isNullOrEmpty() && event.mediaUrl == getVideoPlayerFragment()?.chromecastUrl) {
            ChromecastUtils.launchPlayerActivity(this)
            // The cast player activity opens first, and this one closes without transition one
            // second later on the main thread.
            launch(Dispatchers.Main) {
                delay(1000)
                finish(false)
            }
        }
    }

    @Subscribe
    fun onPlaylistEndedEvent(event: VideoStateEvent.OnPlaylistEndedEvent) {
        logEventReceived(event)
        // Any playlist-ended event received while started closes the screen without transition.
        finish(false)
    }
}
