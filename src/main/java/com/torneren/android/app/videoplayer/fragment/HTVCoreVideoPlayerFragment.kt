package com.torneren.android.app.videoplayer.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlayer
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.elnefen.magnumapi.network.model.type.ContentType
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.ads_analytics.firebase.FirebaseAnalyticsManager
import com.torneren.android.app.ads_analytics.firebase.FirebaseEvent
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.videoplayer.progresstracking.CompositeVideoTracker
import com.torneren.android.app.videoplayer.progresstracking.FirebaseAnalyticsVideoTracker
import com.torneren.android.app.videoplayer.progresstracking.ParselyAnalyticsVideoTracker
import com.torneren.android.app.videoplayer.progresstracking.VideoProgressTracker
import com.torneren.android.app.videoplayer.ui.CorePlayerUI
import com.torneren.android.app.videoplayer.ui.CorePlayerUIImpl

/**
 * Accessibility announcements, fullscreen buttons and analytics for the core player, on top of the
 * Chromecast player fragment.
 */
open class HTVCoreVideoPlayerFragment : HTVChromecastVideoPlayerFragment() {
    override lateinit var playerUI: CorePlayerUI

    protected val firebaseAnalyticsManager: FirebaseAnalyticsManager
        get() = Application.INSTANCE.firebaseAnalyticsManager
    /**
     * Read only when buildVideoProgressTracker runs, so changing it later does not affect a
     * tracker that was already built.
     */
    var trackFirebaseAnalytics = true

    /**
     * Fullscreen buttons are offered only when hosted by ArticleDetailActivity.
     */
    private val enableFullscreenButtons: Boolean
        get() = activity is ArticleDetailActivity

    /**
     * Use this method to get the AccesibilityManager instance that the player fragment uses. This may be null, check for null before using.
     */
    private val accessibilityManager: AccessibilityManager?
        get() {
            // Null while the fragment is not attached to a context, which isInAccessibilityMode
            // treats as accessibility being off.
            val context = context ?: return null
            return context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        }

    /**
     * Use this method to check if the app has accesibility mode enabled.
     */
    private fun isInAccessibilityMode() : Boolean {
        return this.accessibilityManager?.isEnabled ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // playerUI is lateinit, so it is assigned before super.onCreateView; reading it before
        // this point throws.
        playerUI = CorePlayerUIImpl(this).apply {
            onBackButtonClick = { onBackButtonClicked() }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // When resuming is important to check if we are on accesability mode.
        this.toggleControlsAlwaysVisible(isInAccessibilityMode())
    }

    override fun onAdEvent(adEvent: AdEvent) {
        super.onAdEvent(adEvent)

        // Only the return to content after an ad re-shows the controls; other ad events leave them
        // as they are.
        if (adEvent.type == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
            // Player has started playing again.
            if (isInAccessibilityMode()) {
                // If the player is in accessibility mode we display the controls again.
                showControls(true)
            }
        }
    }

    override fun onControlsShown() {
        // Method called when controls are shown.
        if (isInAccessibilityMode()){
            // Display a message to inform accessibility mode users that the player's controls are being printed.
            val accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            accessibilityEvent.contentDescription = "Video controls are being displayed"
            accessibilityManager?.sendAccessibilityEvent(accessibilityEvent)
            
        }
    }

    override fun onControlsHidden() {
        // Method called when controls are hidden.
        if (isInAccessibilityMode()){
            // Display a message to inform accessibility mode users that the player's controls are being hidden.
            val accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            accessibilityEvent.contentDescription = "Video controls hidden"
            this.accessibilityManager?.sendAccessibilityEvent(accessibilityEvent)
        }
    }

    override fun buildVideoProgressTracker(playerInstance: ExoPlayer): VideoProgressTracker {
        val parselyTracker = ParselyAnalyticsVideoTracker(playerInstance, this)
        // return composite tracker with firebase analytics IF flag is set, otherwise just return parsely
        if(trackFirebaseAnalytics)
            return CompositeVideoTracker(playerInstance, listOf(
                FirebaseAnalyticsVideoTracker(playerInstance, firebaseAnalyticsManager),
                parselyTracker))
        return parselyTracker
    }

    override fun updateButtonsAndCaptionsVisibilities() {
        super.updateButtonsAndCaptionsVisibilities()

        val orientation = resources.configuration.orientation
        // The second flag is true in portrait and also when the orientation is undefined, since
        // only landscape makes it false.
        playerUI.showFullScreenButton(enableFullscreenButtons, orientation != Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun onBackButtonClicked() {
        (activity as? HTVActivity)?.finish(false)
    }

    override fun onDetailContentFetchedAndAboutToPlay(content: DetailContent) {
        sendAnalytics(content)
    }

    private fun sendAnalytics(detailContent: DetailContent) {
        val meta = detailContent.meta
        val contentType = detailContent.type
        val coid = detailContent.coid

        // Only livevideo maps to "view-L" and LiveVideoClicked; every other type, including a null
        // type, is reported as a plain "view".
        val (viewType, event) = when (contentType) {
            ContentType.livevideo -> Pair("view-L", FirebaseEvent.LiveVideoClicked())
            else -> Pair("view", FirebaseEvent.VideoClicked())
        }

        // Skipped when the fragment is detached, while the Firebase and AnalyticsService events
        // below are still sent.
        activity?.let {
            HTVEventTrackingUtils.watchedAVideo(it, meta, coid)
        }

        firebaseAnalyticsManager.sendEvent(event)

        AnalyticsService.instance.apply {
            sendScreenView(meta, contentType?.name, coid.toString())
            sendFacebookLogEvent(contentType?.name, coid.toString())
            sendEvent(meta, "video", viewType, null, 0)
        }
    }
}
