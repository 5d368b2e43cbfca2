/*
 * Turns player callbacks into Firebase Analytics events through the given manager. Progress
 * triggers report when a quarter, a half and three quarters of the content have played. The other
 * overrides report content start and end, seek direction, play presses and pauses. Each override
 * calls the base implementation before it sends its event. Start and end events skip ads.
 */
package com.torneren.android.app.videoplayer.progresstracking

import com.google.android.exoplayer2.ExoPlayer
import com.torneren.android.app.ads_analytics.firebase.FirebaseAnalyticsManager
import com.torneren.android.app.ads_analytics.firebase.FirebaseEvent

class FirebaseAnalyticsVideoTracker(
  player: ExoPlayer,
  private val firebaseAnalyticsManager: FirebaseAnalyticsManager) : VideoProgressTracker(player, 2000L) {

  /**
   * Each trigger holds a fraction of playback progress and a callback that sends the matching
   * quarter event.
   */
  override val triggers: List<VideoProgressTrigger> = listOf(
    PercentageTrigger(0.25f) {
      firebaseAnalyticsManager.sendEvent(FirebaseEvent.VideoContentPlayedFirstQuarter())
    },
    PercentageTrigger(0.5f) {
      firebaseAnalyticsManager.sendEvent(FirebaseEvent.VideoContentPlayedSecondQuarter())
    },
    PercentageTrigger(0.75f) {
      firebaseAnalyticsManager.sendEvent(FirebaseEvent.VideoContentPlayedThirdQuarter())
    })

  override fun onVideoStarted(isAd: Boolean) {
    super.onVideoStarted(isAd)
    // When an ad starts, no content-begins event is sent.
    if(!isAd)
      firebaseAnalyticsManager.sendEvent(FirebaseEvent.VideoContentBegins())
  }

  override fun onVideoEnded(isAd: Boolean) {
    super.onVideoEnded(isAd)
    if(!isAd)
      firebaseAnalyticsManager.sendEvent(FirebaseEvent.VideoContentCompleted())


  }

  override fun onSeek(fromTime: Long, toTime: Long) {
    super.onSeek(fromTime, toTime)
    // Only a strictly later target counts as forward. A seek from 10000 to 5000 is backward, and a
    // seek to the same position is also sent as backward.
    val event =
      if (toTime > fromTime)
        FirebaseEvent.UserScrubsVideoPlayerForward()
      else
        FirebaseEvent.UserScrubsVideoPlayerBackward()

    firebaseAnalyticsManager.sendEvent(event)
  }

  override fun onPlayPauseButtonClicked(play: Boolean) {
    super.onPlayPauseButtonClicked(play)
    // Only presses that start playback are reported. Pause is reported through
    // onPlayerReadyAndPaused instead.
    if(play)
      firebaseAnalyticsManager.sendEvent(FirebaseEvent.UserInteractedWithPlayerStartButton())
  }

  override fun onPlayerReadyAndPaused() {
    super.onPlayerReadyAndPaused()
    firebaseAnalyticsManager.sendEvent(FirebaseEvent.VideoPlayerPaused())
  }

}
