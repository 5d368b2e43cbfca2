package com.torneren.android.app.videoplayer

import android.content.Context
import android.view.accessibility.CaptioningManager
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

/**
 *  CaptionPreferenceManager is a singleton utilized to determine if the user has captioning turned on in their accessibility settings.
 *  On initialization, it will read the [CaptioningManager] to determine the default state and register a [CaptioningChangeListener]
 *  to update the state if it changes at runtime.
 *
 *  *note* Currently, this does not do anything with the manager's subtitleLocale.
 */
object CaptionPreferenceManager {
    /**
     * Holds the latest system captioning setting. It is written from the listener callback and
     * read by players.
     */
    var userWantsCaption: Boolean = false

    /**
     * Runs on first access of the object, so Application.INSTANCE must already be set by then.
     */
    init {
        initializeWithSystemPreferences()
    }

    private fun initializeWithSystemPreferences() {
        val captioningManager = Application.INSTANCE.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
        userWantsCaption = captioningManager.isEnabled

        // The listener is never removed, so it lives as long as the process.
        captioningManager.addCaptioningChangeListener(object : CaptioningManager.CaptioningChangeListener() {
            override fun onEnabledChanged(enabled: Boolean) {
                Timber.tag(LOG_TAG).d("System wide captions preferences changed to enabled = $enabled")
                userWantsCaption = enabled
            }
        })
    }
}
