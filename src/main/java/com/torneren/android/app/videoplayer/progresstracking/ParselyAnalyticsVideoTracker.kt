/*
 * Reports video play, pause and reset to Parsely through ParselyWrapper for the content of the
 * adapter's current playlist item. A play is tracked both on start() and each time the player is
 * ready and resumed, and a pause is tracked each time it is ready and paused. The video is reset
 * on stop() and when non-ad content ends. Detail content and Nowcast streams each build their own
 * metadata, and either one is skipped with a log line if it lacks a usable URL or id.
 */
package com.torneren.android.app.videoplayer.progresstracking

import com.google.android.exoplayer2.ExoPlayer
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.elnefen.magnumapi.network.model.content.Video
import com.elnefen.magnumapi.network.model.data.NowcastData
import com.torneren.android.app.ads_analytics.ParselyWrapper
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.HtvDateUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.videoplayer.PlayerAdapter
import com.parsely.parselyandroid.ParselyVideoMetadata
import timber.log.Timber

class ParselyAnalyticsVideoTracker(player: ExoPlayer, val adapter: PlayerAdapter) : VideoProgressTracker(player) {

    override fun start() {
        super.start()
        trackVideoPlay()
    }

    /**
     * Parsely is reset before the base stop runs.
     */
    override fun stop() {
        ParselyWrapper.resetVideo()
        super.stop()
    }

    override fun onPlayerReadyAndResumed() {
        super.onPlayerReadyAndResumed()
        trackVideoPlay()
    }

    override fun onPlayerReadyAndPaused() {
        super.onPlayerReadyAndPaused()
        ParselyWrapper.trackVideoPause()
    }

    override fun onVideoEnded(isAd: Boolean) {
        super.onVideoEnded(isAd)

        // If the current video is an ad, we don't want to reset yet, since we are not tracking ad plays.
        if (!isAd) ParselyWrapper.resetVideo()
    }

    private fun trackVideoPlay() {
        // The event depends on the runtime type of the current item's source content. A missing
        // item, null content or any other type sends nothing.
        when (val content = adapter.getCurrentPlaylistItem()?.sourceContent) {
            is DetailContent -> trackVideoPlay(content)
            is NowcastData -> trackNowcastPlay(content)
        }
    }

    fun trackVideoPlay(content: DetailContent) {
        val videoUrl = content.url
        // Only Video content carries a duration. Other DetailContent reports 0, and a null Video
        // duration also falls back to 0 below.
        val duration = if(content is Video) content.duration else 0
        // A null or blank URL stops tracking here, so no Parsely play is sent for that content.
        if(videoUrl.isNullOrBlank()) {
            Timber.tag(LOG_TAG)
            Timber.e("Tried to track play, but content's url is blank or null. coid: ${content.coid}")
            return
        }

        // Collections are split on either the encoded or the plain comma. For example,
        // "news%2Cweather,sports" becomes [news, weather, sports].
        val videoLevelMetaData = ParselyVideoMetadata(
                content.author?.name?.let { arrayListOf(it) },
                content.coid.toString(),
                content.meta?.section,
                content.meta?.all_collections?.split("%2C", ",")?.let { ArrayList(it) },
                content.image?.crops?.get("thumb")?.url,
                content.title,
                HtvDateUtils.getCalendarFromDate(content.pub_date),
                duration ?: 0)

        ParselyWrapper.trackVideoPlay(videoUrl, videoLevelMetaData)
    }

    /**
     * Tracks play of the Nowcast stream, sends the corresponding Parsely event.
     */
    fun trackNowcastPlay(nowcast: NowcastData) {
        //use something that's unique for nowcast for videoUrl and videoId
        val videoUrl = Application.INSTANCE.appConfig?.domain?.let { "$it/nowcast" }
        // The id is the stream path without its last segment, so "live/ch1/index.m3u8" gives
        // "live/ch1". A stream with no "/" is kept whole.
        val videoId = nowcast.stream?.substringBeforeLast("/")
        if (videoUrl.isNullOrBlank() || videoId.isNullOrBlank()) {
            Timber.tag(LOG_TAG)
            Timber.e("Tried to track nowcast play but could not get a valid url or video id.")
            return
        }
        //nowcastDurationSeconds used for Nowcast video length metric (goes to Parsely)
        val nowcastDurationSeconds = 60 * 30
        val videoLevelMetaData = ParselyVideoMetadata(null, videoId, null,
                null, null, nowcast.programTitle,
                null, nowcastDurationSeconds)

        //Parsely Nowcast: play nowcast event start
        ParselyWrapper.trackVideoPlay(videoUrl, videoLevelMetaData)

    }

}
