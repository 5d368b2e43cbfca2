package com.torneren.android.app.ads_analytics

import android.content.Context

import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.parsely.parselyandroid.ParselyTracker
import com.parsely.parselyandroid.ParselyVideoMetadata

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Wraps the Parsely API and handles the tracker possibly being null.
 *
 * It's also a convenient way to centralize our use of the Parsely API
 */
object ParselyWrapper {

    /**
     * Looked up on every access rather than cached, so a tracker created later by initialize is
     * picked up; while it is null, every call below is skipped.
     */
    private val tracker: ParselyTracker?
        get() = ParselyTracker.sharedInstance()

    /**
     * Creates the shared tracker and registers for app state events.
     */
    fun initialize(context: Context, parselyKey: String) {

        Timber.tag(LOG_TAG).d("Initializing Parsely. key: $parselyKey")
        try {
            ParselyTracker.sharedInstance(parselyKey, context)
            // Registration follows creation, so if creating the tracker throws, the object never
            // subscribes and backgrounding flushes nothing.
            registerToEventBus()
        } catch (throwable: Throwable) {
            Timber.tag(LOG_TAG).e(throwable, "Error")
        }
    }

    fun trackUrl(url: String?) {
        // Null or blank URLs are dropped before logging or tracking.
        if (url == null || url.isBlank()) return

        Timber.tag(LOG_TAG).v("Tracking url: $url")
        tracker?.trackPageview(
                url, null, null, null)
    }

    fun trackVideoPlay(url: String, videoMetadata: ParselyVideoMetadata) {
        Timber.tag(LOG_TAG).v("trackVideoPlay $url $videoMetadata")
        tracker?.trackPlay(url, null, videoMetadata, null)
    }

    fun trackVideoPause() {
        Timber.tag(LOG_TAG).v("trackVideoPause")
        tracker?.trackPause()
    }

    /**
     * Resets the tracked video state.
     */
    fun resetVideo() {
        Timber.tag(LOG_TAG).v("resetVideo")
        tracker?.resetVideo()
    }

    /**
     * Delivered only after initialize has registered this object on the event bus.
     */
    @Subscribe
    fun onAppBackgrounded(event: AppStateEvent.OnAppBackgroundedEvent) {
        Timber.tag(LOG_TAG).i("Flushing Parsely")
        tracker?.flushEventQueue()
    }
}
