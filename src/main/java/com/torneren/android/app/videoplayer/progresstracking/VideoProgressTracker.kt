package com.torneren.android.app.videoplayer.progresstracking

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.torneren.android.app.utils.CountdownHelper
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Default implementation may or may not be what you'd like.
 * A way to both listen to player state changes and set to check for periodic triggers.
 * Custom triggers can be implemented as subclasses of VideoProgressTrigger.
 *
 * @param player ExoPlayer which does the content video and ads playback
 *
 * @param checkInterval Time in milliseconds. If null, countdown timer won't start
 */
abstract class VideoProgressTracker(
    val player: ExoPlayer,
    checkInterval: Long? = null
): CoroutineScope {

    /**
     * A fresh context with no Job on every access, so stop() halts only the countdown; checks
     * already launched still finish.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + CoroutineName(LOG_TAG)

    // TODO : Need to subclass?
    open val triggers = listOf<VideoProgressTrigger>()

    /**
     * Null when checkInterval is null; start() and stop() then only log, and triggers are never
     * checked.
     */
    private val countdownHelper: CountdownHelper? =
        if (checkInterval != null) {
            // The tick count is ignored; every tick re-reads the player.
            CountdownHelper(delayMs = checkInterval, onTickAction = ::getPlaybackInfoAndCheckTriggers)
        } else
            null

    /**
     * Start video progress tracking
     */
    open fun start() {
        Timber.tag(LOG_TAG)
        Timber.v("start")
        // Stop any running countdown to prevent collisions
        countdownHelper?.stop()
        countdownHelper?.start()
    }

    open fun stop() {
        Timber.tag(LOG_TAG)
        Timber.v("stop")
        countdownHelper?.stop()
    }

    /**
     * Hook to be called when video starts.
     *
     * Can be triggered by auto-play or auto-advance or user clickng play button.
     * Can be triggered when playing an ad or content
     */
    open fun onVideoStarted(isAd: Boolean) {
        Timber.tag(LOG_TAG)
        Timber.v("onVideoStarted. isAd: $isAd")
        // Runs for ads as well as content. Records are reset only when the player's content has
        // changed, so every trigger can fire again for the next video, but not for the same
        // content again after a mid-roll ad.
        if (player.currentMediaItem !== recordsMediaItem) {
            recordsMediaItem = player.currentMediaItem
            resetRecords()
        }
    }

    /**
     * The content whose trigger records are kept.
     */
    private var recordsMediaItem: MediaItem? = null

    /**
     * Hook to be called when video ends.
     *
     * Can be triggered user or clicking forward or back button or by video ending
     * Can be triggered when playing an ad or content
     */
    open fun onVideoEnded(isAd: Boolean) {
        Timber.tag(LOG_TAG)
        Timber.v("onVideoEnded. isAd: $isAd")
    }

    /**
     * Remove trigger records
     */
    private fun resetRecords() {
        Timber.tag(LOG_TAG)
        Timber.v("resetRecords")
        // The flags live on the trigger instances, so triggers must return the same instances on
        // every access for resets and records to hold.
        triggers.forEach { trigger ->
            trigger.wasTriggered = false
        }
    }

    /**
 * Get current playback info and pass it along to process any info that relies on it (like triggers)
 */
    private fun getPlaybackInfoAndCheckTriggers(tick: Int) {
        // Get video info in background thread
        // Also, iterating through all triggers should not be done in the main thread.
        launch(Dispatchers.Default) {

            // ExoPlayer reports an unknown duration as a negative value, which the duration check
            // also excludes.
            getCurrentPlaybackInfo().let { playbackInfo ->
                // TODO : Test: check for triggers even when playing ads?
                if (
                    !playbackInfo.isLive &&
                    !playbackInfo.isPlayingAd &&// Don't trigger on ads
                    playbackInfo.duration > 0L && // Skip updating unless duration is an actual value
                    playbackInfo.currentPosition > 0L // Don't trigger when duration and current position are 0 (waiting for !(isLive) update)
                )
                // Runs on Dispatchers.Default, so onTriggered callbacks must not touch views
                // directly.
                processTriggers(triggers, playbackInfo)
            }
        }
    }

    /**
     * Gather CurrentPlaybackInfo on main thread
     */
    protected suspend fun getCurrentPlaybackInfo(): PlaybackInfo =
        withContext(Dispatchers.Main) {
            // ExoPlayer must be read from its application thread, taken here to be the main
            // thread.
            PlaybackInfo(
                isPlayingAd = player.isPlayingAd,
                isLive = player.isCurrentWindowDynamic,
                currentPosition = player.contentPosition,
                duration = player.contentDuration
            )
        }

    /**
     * When we have duration and current position info,
     * iterate through triggers
     */
    @Synchronized
    private fun processTriggers(
        triggers: List<VideoProgressTrigger>,
        playbackInfo: PlaybackInfo
    ) {
        // Duration is above zero here, so no division by zero. Example: 45000 of 60000 ms gives
        // 0.75, firing PercentageTrigger(0.75f); timeLeft 15000 fires RemainingTimeTrigger(15000).
        val watchedPercentage = playbackInfo.currentPosition.toFloat() / playbackInfo.duration
        val timeLeft = playbackInfo.duration - playbackInfo.currentPosition

        // One tick can fire several triggers, in list order, for example after seeking past
        // several points.
        triggers
            // Filter out triggers already triggered
            .filterNot { it.wasTriggered }
            // Filter to triggers with conditions that are met currently
            .filter { trigger ->
                (trigger is PercentageTrigger && watchedPercentage >= trigger.percentage) ||
                        (trigger is RemainingTimeTrigger && timeLeft <= trigger.timeLeftInMs)
            }
            .forEach { trigger ->
                trigger.wasTriggered = true // Set trigger to wasTriggered before running; with
                // @Synchronized, a concurrent call for the same trigger then filters it out
                Timber.tag(LOG_TAG)
                Timber.v("triggering $trigger")
                trigger.onTriggered()
            }
    }

    /**
     * Fires each time user seeks forward or backward
     * The first time a video will be ready and start playing is not considered a seek
     */
    open fun onSeek(fromTime: Long, toTime: Long) {
        Timber.tag(LOG_TAG)
        Timber.v("onSeek from $fromTime to $toTime")
    }

    // Not sure this is needed
    open fun onPlayPauseButtonClicked(play: Boolean) {
        Timber.tag(LOG_TAG)
        Timber.v("onPlayPauseButtonClicked. play: $play")
    }

    /**
     * Only triggered if Player is ready and playing when initially loading or when switching videos.
     */
    open fun onPlayerReadyAndResumed() {
        Timber.tag(LOG_TAG)
        Timber.v("onPlayerReadyAndResumed")
    }

    /**
     * Only triggered if Player is ready and paused when initially loading or when switching videos.
     */
    open fun onPlayerReadyAndPaused() {
        Timber.tag(LOG_TAG)
        Timber.v("onPlayerReadyAndPaused")
    }
}
