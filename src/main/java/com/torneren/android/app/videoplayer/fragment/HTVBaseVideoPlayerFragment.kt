/*
 * Plays a playlist of audio/video items in an ExoPlayer tied to the fragment lifecycle, building
 * each item's media source (HLS or progressive) and wrapping it in an IMA preroll ad source.
 * onResume creates the player and starts loading the current item; onPause saves autoplay and the
 * resume window and position and releases the player, and the next initializePlayer call seeks
 * back to that position. Player callbacks reach private handlers through a PlayerEventListener. An
 * ended or inaccessible stream moves to the next index through playItemAtPlaylistIndex until the
 * last index ends the playlist. Ad events and ad load errors become VideoStateEvent posts and
 * progress-tracker calls, and caption state is recomputed after state and track changes.
 */
package com.torneren.android.app.videoplayer.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVFragment
import com.torneren.android.app.support.events.postEvent
import com.torneren.android.app.support.events.VideoStateEvent
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.sameContentWith
import com.torneren.android.app.videoplayer.AmazonPrerollParamsFetcher
import com.torneren.android.app.videoplayer.CaptionPreferenceManager
import com.torneren.android.app.videoplayer.CustomControlsDispatcher
import com.torneren.android.app.videoplayer.isBehindLiveWindow
import com.torneren.android.app.videoplayer.isExceptionCausedBy
import com.torneren.android.app.videoplayer.isStreamNotAccessible
import com.torneren.android.app.videoplayer.PlayerAdapter
import com.torneren.android.app.videoplayer.PlayerEventListener
import com.torneren.android.app.videoplayer.Playlist
import com.torneren.android.app.videoplayer.PlaylistItem
import com.torneren.android.app.videoplayer.TrackSelectionHelper
import com.torneren.android.app.videoplayer.progresstracking.VideoProgressTracker
import com.torneren.android.app.videoplayer.ui.PlayerUI

import java.io.IOException
import java.net.UnknownHostException

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * A {@link HTVFragment} that implements default logic of audio/video playing
 */
abstract class HTVBaseVideoPlayerFragment : HTVFragment(), PlayerAdapter, MediaSourceFactory, AdEvent.AdEventListener,
        MediaSourceEventListener {

    companion object {
        /**
         * Both timeouts go to DefaultHttpDataSourceFactory in onCreate, so each HTTP connect and
         * each read waits at most 20 seconds.
         */
        private const val CONNECT_TIMEOUT_MS = 20_000
        private const val READ_TIMEOUT_MS = 20_000
    }

    /**
     * Set only between instantiateNewPlayer and releasePlayer, so every use is a null-safe call:
     * calls can arrive while no player exists.
     */
    protected var player: SimpleExoPlayer? = null

    /**
     * Assigned in onCreate and used by createMediaSource, so media sources cannot be built before
     * onCreate has run.
     */
    private lateinit var mediaDataSourceFactory: DataSource.Factory

    protected var playlist: Playlist? = null

    /**
     * -1 means no item is selected: currentPlayingItem then returns null and initializePlayer
     * stops before loading anything.
     */
    private var currentPlayingItemIndex = -1
    private val mainHandler: Handler = Handler()
    private val playerEventListener: PlayerEventListener
    private var videoProgressTracker: VideoProgressTracker? = null
    /**
     * Set true in onCreate and by playItemAtPlaylistIndex; releasePlayer copies playWhenReady into
     * it, so a paused player stays paused across onPause and onResume.
     */
    private var shouldAutoPlay: Boolean = false
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectionHelper: TrackSelectionHelper? = null
    open val shouldBlockPlayerKeyDispatches: Boolean = false
    /**
     * Set by player and build errors and cleared once a media source is prepared; while it is
     * true, position discontinuities refresh the resume position.
     */
    private var inErrorState: Boolean = false
    /**
     * initializePlayer returns early while this is false, so players are only created between
     * onResume and onPause.
     */
    private var wasOnResumedExecuted = false
    private var mediaSourceJob: Job? = null
    /**
     * Reused Period passed to getPeriod, so reading currentPositionInPeriod does not allocate a
     * new Period each time.
     */
    private val mPeriod = Timeline.Period()
    /**
     * Ad tag the current ads loader was built for; wrapMediaSourceWithAds releases the loader when
     * the parsed tag differs from it.
     */
    private var loadedAdTagUri: Uri? = null

    protected val currentPlayingItem: PlaylistItem?
        get() {
            if (currentPlayingItemIndex == -1) return null
            // getOrNull returns null for an index past the end, for example index 3 in a two-item
            // playlist.
            return playlist?.items?.getOrNull(currentPlayingItemIndex)
        }
    protected val playerView: PlayerView?
        get() = playerUI.exoplayerView

    abstract val playerUI: PlayerUI
    public var exoplayerCallback: ExoPlayerPlayerCallback? = null

    init {
        // Handler references are bound once per fragment; buildPlayerInstance attaches this one
        // listener to every new player.
        playerEventListener = PlayerEventListener(
                this::onMetadata,
                this::onPlayerError,
                this::onPositionDiscontinuity,
                this::onPlayerStateChanged,
                this::onTracksChanged
        )
    }

    val duration: Long get() = player?.duration ?: 0L
    val position: Long get() = player?.currentPosition ?: 0L
    /**
     * Player position minus the start of the current period within its window; with no player or
     * an empty timeline the offset is 0. Example: position 90000 ms in a period starting at 60000
     * ms gives 30000 ms.
     */
    val currentPositionInPeriod: Long
        get() {
            val currentPeriodStartTime = player?.let {
                val timeline = it.currentTimeline
                if (timeline != null && !timeline.isEmpty) {
                    timeline.getPeriod(it.currentPeriodIndex, mPeriod)?.positionInWindowMs
                } else {
                    0L
                }
            } ?: 0L

            return position - currentPeriodStartTime
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        val appName = getString(R.string.app_name)
        val userAgent = Util.getUserAgent(context, appName)
        // The trailing true allows redirects between HTTP and HTTPS.
        val dataSourceFactory = DefaultHttpDataSourceFactory(userAgent, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, true)
        mediaDataSourceFactory = DefaultDataSourceFactory(context, dataSourceFactory)
        shouldAutoPlay = true
        // retainInstance keeps the fragment, and with it the playlist, resume position and ads
        // loader, across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return playerUI.createView(inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        playerView?.run {
            requestFocus()
            setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
                override fun onVisibilityChange(visibility: Int) {
                    // 0 is View.VISIBLE, so INVISIBLE or GONE both count as hidden.
                    if (visibility != 0) {
                        this@HTVBaseVideoPlayerFragment.onControlsHidden()
                    } else {
                        this@HTVBaseVideoPlayerFragment.onControlsShown()
                    }
                }
            })
            // The dispatcher forwards play/pause clicks and seeks to videoProgressTracker, read at
            // call time, so it follows whichever tracker the current player has.
            setControlDispatcher(
                    CustomControlsDispatcher(
                            shouldBlockPlayerKeyDispatches,
                            { isPlaying -> videoProgressTracker?.onPlayPauseButtonClicked(isPlaying) },
                            { from, to -> videoProgressTracker?.onSeek(from, to) }
                    )
            )
        }

        playerUI.onViewReady(view)
        // getCurrentPlaylist gives an empty list until loadMedia sets a playlist.
        playerUI.setPlaylist(getCurrentPlaylist())
    }

    protected open fun onControlsHidden() {
        // Do nothing. It is expected that inherited classes will override this method if needed
    }

    protected open fun onControlsShown() {
        // Do nothing. It is expected that inherited classes will override this method if needed
    }


    override fun onResume() {
        super.onResume()
        wasOnResumedExecuted = true
        initializePlayer()
        // If initializePlayer returned early (no playlist yet), there is no player and this does
        // nothing.
        player?.playWhenReady = shouldAutoPlay
    }

    override fun onPause() {
        wasOnResumedExecuted = false
        // Releasing saves shouldAutoPlay and the resume position, which initializePlayer in the
        // next onResume reuses.
        releasePlayer()
        super.onPause()
    }

    override fun onDestroy() {
        // The ads loader outlives the player across pause and resume; it is released only here or
        // when the item or ad tag changes.
        releaseAdsLoader()
        super.onDestroy()
    }

    override fun showControls(show: Boolean) {
        if (show) {
            playerView?.showController()
        } else {
            playerView?.hideController()
        }
    }

    override fun toggleControlsAlwaysVisible(keepVisible: Boolean) {
        // A timeout of 0 keeps the controller shown until it is hidden explicitly.
        playerView?.controllerShowTimeoutMs = if (keepVisible) 0 else PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS
    }

    override fun isPlaying(): Boolean {
        // Reports the intent to play, so this is true while buffering as well.
        return player?.playWhenReady ?: false
    }

    override fun isShowingAd(): Boolean {
        return player?.isPlayingAd ?: false
    }

    override fun canSeekBy(offset: Long): Boolean {
        val player = player ?: return false
        // Uses the content position, so ad time is not counted. Example: contentPosition 50000
        // with offset -60000 gives -10000 and is rejected; with duration 120000, offset 60000
        // gives 110000 and is allowed.
        val newPositionAfterSeek = player.contentPosition + offset
        return player.isCurrentWindowSeekable &&
                player.duration > 0 &&
                newPositionAfterSeek < player.duration &&
                newPositionAfterSeek >= 0
    }

    override fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    override fun isShowingController(): Boolean {
        return playerView?.isControllerVisible ?: false
    }

    override fun getCurrentPosition(): Long {
        // Returns C.TIME_UNSET without a player, whereas the position property returns 0.
        return player?.currentPosition ?: C.TIME_UNSET
    }

    override fun resume() {
        player?.playWhenReady = true
    }

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun releasePlayer() {
        // playWhenReady and the position are read before release(), after which the player and its
        // per-player helpers are dropped.
        player?.run {
            shouldAutoPlay = playWhenReady
            backupPlayerResumePosition()
            release()
            player = null
            videoProgressTracker?.stop()
            videoProgressTracker = null
            this@HTVBaseVideoPlayerFragment.trackSelector = null
            trackSelectionHelper = null
        }

        // Only detaches the ads loader from the released player; the loader itself is kept for
        // reuse.
        adsLoader?.setPlayer(null)
    }

    override fun getCurrentPlaylist(): List<PlaylistItem> {
        return playlist?.items ?: listOf()
    }

    override fun getSupportedTypes(): IntArray {
        return intArrayOf(C.TYPE_HLS, C.TYPE_OTHER)
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        // An item without playback properties throws; buildMediaSource catches this and shows the
        // error container.
        val playbackProperties = mediaItem.playbackProperties ?: throw Exception("Null playbackProperties")
        val type = Util.inferContentType(playbackProperties.uri)
        // The type is inferred from the URI, so a path ending in .m3u8 gives TYPE_HLS; DASH,
        // SmoothStreaming or any other type throws.
        return when (type) {
            C.TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(mediaDataSourceFactory)
            else -> throw IllegalStateException("Unsupported type: $type")
        }.createMediaSource(mediaItem)
    }

    /**
     * Like the other setters of this factory, DRM settings are ignored and this is returned so
     * chained calls still work.
     */
    override fun setDrmSessionManager(drmSessionManager: DrmSessionManager?): MediaSourceFactory {
        return this
    }

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider?): MediaSourceFactory {
        return this
    }

    private fun onPlayerError(playerError: ExoPlaybackException?) {
        playerError?.let {
            inErrorState = true
            // Behind-live-window errors reload at the live edge because the resume position is
            // cleared; other errors keep the position and show the error container.
            if (isBehindLiveWindow(it)) {
                // Re-initialize player at the live edge.
                Timber.tag(LOG_TAG).w(it, "Falling behind the media window! Trying to reload the media.")
                clearResumePosition()
                initializePlayer()
            } else {
                backupPlayerResumePosition()
                updateButtonsAndCaptionsVisibilities()
                playerUI.toggleErrorContainer(true)
            }
            // Runs after the branch above; for an inaccessible stream onStreamEnded hides the
            // error container again and moves to the next item or ends the playlist.
            if (isStreamNotAccessible(it)) {
                onStreamEnded()
            } else if (isExceptionCausedBy(it, UnknownHostException::class.java)) {
                Timber.tag(LOG_TAG).w("Internet connection issue!")
            } else {
                Timber.tag(LOG_TAG).e(it, "Player error!")
            }
        }
    }

    private fun onPositionDiscontinuity(reason: Int) {
        Timber.tag(LOG_TAG).d("onPositionDiscontinuity - Reason: $reason - currentItem: $currentPlayingItemIndex of ${getCurrentPlaylist().size}")
        if (inErrorState) {
            // Keep the resume position up to date while in the error state, so a retry resumes from here.
            backupPlayerResumePosition()
        }
    }


    private fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

        // Only buffering shows the spinner; every other state hides it.
        playerUI.toggleLoadingSpinner(playbackState == Player.STATE_BUFFERING)

        updateButtonsAndCaptionsVisibilities()

        when (playbackState) {
            // Only READY and ENDED drive tracking and playlist advance; IDLE and BUFFERING are
            // ignored here.
            Player.STATE_READY -> if (playWhenReady) videoProgressTracker?.onPlayerReadyAndResumed() else videoProgressTracker?.onPlayerReadyAndPaused()
            Player.STATE_ENDED -> {
                onStreamEnded()
            }
        }
    }

    private fun onTracksChanged() {
        // Reapplies the captions track to the new track set before the button and caption state
        // are recomputed.
        player?.let { player ->
            trackSelectionHelper?.setClosedCaptionsTrack(player)
        }
        updateButtonsAndCaptionsVisibilities()
    }

    override fun refresh() {
        initializePlayer()
    }

    /**
     * Clearing first makes loadMediaSource start the current item from its default position.
     */
    protected fun restartPlaylist() {
        clearResumePosition()
        initializePlayer()
    }

    @Synchronized
    protected fun initializePlayer() {

        // isEmpty() != false is true both for a null playlist and for an empty one.
        if (!wasOnResumedExecuted || playlist?.items?.isEmpty() != false) return

        val context = context ?: return

        // An existing player is reused, so refresh only loads a new media source into the same
        // player.
        if (player == null) {
            instantiateNewPlayer(context)
        }

        // The item and preroll tag are captured before the coroutine starts, so the load uses the
        // values current at this call.
        val playingItem = currentPlayingItem ?: return
        val prerollTag = playlist?.prerollTag

        // buildMediaSource suspends while the ad tag is processed, so loading runs in a coroutine.
        // This method returns before the media is set, and @Synchronized covers only the code up
        // to here. A load still running for an earlier item is cancelled, and a cancelled load
        // sets no media once its ad tag is processed, so only this one loads.
        mediaSourceJob?.cancel()
        mediaSourceJob = launch(Dispatchers.Main) {
            buildMediaSource(playingItem, prerollTag)?.takeIf { isActive }?.let {
                // An item's startAtTimeMs overrides any saved resume position and is then cleared,
                // so it applies only to the first load of that item.
                playingItem.startAtTimeMs?.let {
                    resumeWindow = 0
                    resumePosition = it
                }
                playingItem.startAtTimeMs = null
                loadMediaSource(it)
            }
        }
    }

    private fun loadMediaSource(mediaSource: MediaSource) {
        val playerInstance = player
        // With a saved position the player seeks first and setMediaSource gets resetPosition
        // false; without one, true starts from the default position.
        val haveResumePosition = resumeWindow != C.INDEX_UNSET

        if (haveResumePosition) {
            playerInstance?.seekTo(resumeWindow, resumePosition)
        }
        playerInstance?.setMediaSource(mediaSource, !haveResumePosition)

        playerInstance?.prepare()
        // Once a source is prepared, discontinuities stop overwriting the resume position.
        inErrorState = false
    }

    private fun instantiateNewPlayer(context: Context) {
        Timber.tag(LOG_TAG).d("instantiateNewPlayer")
        // Hides any error left by an earlier failed player.
        playerUI.toggleErrorContainer(false)

        trackSelector = DefaultTrackSelector(context)
        // The track selector and helper are created per player and dropped again in releasePlayer.
        trackSelectionHelper = TrackSelectionHelper(trackSelector!!)

        val playerInstance = buildPlayerInstance(context, trackSelector!!)

        playerView?.player = playerInstance
        // onPlayerInstanceCreated runs before this.player is assigned, so overrides must use the
        // argument rather than player.
        onPlayerInstanceCreated(playerInstance)
        playerInstance.playWhenReady = shouldAutoPlay
        this.player = playerInstance
        updateButtonsAndCaptionsVisibilities()
    }

    private fun buildPlayerInstance(context: Context, trackSelector: DefaultTrackSelector): SimpleExoPlayer {
        return SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector)
                .build().also { player ->
                    player.addAnalyticsListener(playerEventListener)
                }
    }

    protected open fun onPlayerInstanceCreated(playerInstance: ExoPlayer) {
        // The default buildVideoProgressTracker returns null, so there is no tracking unless a
        // subclass overrides it.
        videoProgressTracker = this.buildVideoProgressTracker(playerInstance)
        videoProgressTracker?.start()
    }

    protected open fun buildVideoProgressTracker(playerInstance: ExoPlayer): VideoProgressTracker? {
        return null
    }

    private fun releaseAdsLoader() {
        Timber.tag(LOG_TAG).d("releaseAdsLoader")
        if (adsLoader != null) {
            adsLoader!!.release()
            adsLoader = null
            loadedAdTagUri = null
            // Clears ad views left in the overlay frame by the released loader.
            playerView?.overlayFrameLayout?.removeAllViews()
        }
    }

    /**
     * A resume window of C.INDEX_UNSET means no saved position, which loadMediaSource treats as
     * starting from the default.
     */
    private var resumeWindow: Int = -1
    private var resumePosition: Long = C.TIME_UNSET

    private fun clearResumePosition() {
        resumeWindow = C.INDEX_UNSET
        resumePosition = C.TIME_UNSET
    }

    private fun backupPlayerResumePosition() {
        resumeWindow = player?.currentWindowIndex ?: C.INDEX_UNSET
        // Negative content positions are clamped to 0, and without a player 0 is stored.
        resumePosition = max(0L, player?.contentPosition ?: 0L)
    }

    internal suspend fun buildMediaSource(playlistItem: PlaylistItem, prerollTag: String?): MediaSource? {
        try {
            Timber.tag(LOG_TAG).d("buildMediaSource for ${playlistItem.title}")

            // This is the MediaSource representing the media to be played.
            val videoSource = createMediaSource(MediaItem.fromUri(Uri.parse(playlistItem.url)))

            // If the fragment was detached while building, the ads loader is released and null is
            // returned, so nothing is loaded.
            val context = this.context
            if (context == null) {
                releaseAdsLoader()
                return null
            }

            val ctx = requireContext()
            return wrapMediaSourceWithAds(ctx, videoSource, prerollTag)
        } catch (e: Exception) {
            // Any failure shows the error container and returns null, and initializePlayer then
            // loads nothing.
            Timber.tag(LOG_TAG).e(e, "buildMediaSource exception")
            inErrorState = true
            playerUI.toggleErrorContainer(true)
            return null
        }
    }

    internal suspend fun wrapMediaSourceWithAds(context: Context, mediaSource: MediaSource, prerollTag: String?): MediaSource {
        // A null tag parses as an empty URI, which is compared like any other tag.
        val adTagUri = Uri.parse(prerollTag ?: "")
        if (adTagUri != loadedAdTagUri) {
            releaseAdsLoader()
            loadedAdTagUri = adTagUri
        }

        Timber.tag(LOG_TAG).d("original adTag = $prerollTag")

        // processAdTag suspends; cancellation during this wait is what the isActive check in
        // initializePlayer filters out.
        val adTag = processAdTag(prerollTag)

        Timber.tag(LOG_TAG).d("formatted adTag = $adTag")

        if (adsLoader == null) {
            adsLoader = createAdsLoader(context)
        }
        // Attached to the current player on every build, since releasePlayer detaches it.
        adsLoader?.setPlayer(player)

        // Ads are shown in the player's overlay frame
        val adViewProvider = object : AdViewProvider {
            override fun getAdViewGroup(): ViewGroup {
                // Requires playerView and its overlay frame to exist whenever the ads loader asks
                // for a container.
                return playerView?.overlayFrameLayout!!
            }

            override fun getAdOverlayInfos(): List<AdOverlayInfo> {
                return emptyList()
            }
        }

        // The processed tag serves as both the ad tag data spec and the ads id, with null becoming
        // empty; passing this as the factory builds ad media through createMediaSource, so ads
        // must be HLS or progressive too.
        val adsMediaSource = AdsMediaSource(mediaSource, DataSpec(Uri.parse(adTag ?: "")), adTag ?: "", this,
                adsLoader!!, adViewProvider)
        // Load events, including ad load errors, arrive on the main handler in onLoadError.
        adsMediaSource.addEventListener(mainHandler, this)

        return adsMediaSource
    }

    override fun setDrmUserAgent(userAgent: String?): MediaSourceFactory {
        return this
    }

    override fun setDrmHttpDataSourceFactory(drmHttpDataSourceFactory: HttpDataSource.Factory?): MediaSourceFactory {
        return this
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy?): MediaSourceFactory {
        return this
    }

    /**
     * Override this method in order to process the given URL in any way.
     */
    protected open suspend fun processAdTag(originalAdTag: String?): String? {
        // By default the tag is passed through the preroll params fetcher and its result is used
        // as the ad tag.
        return AmazonPrerollParamsFetcher(context).fetch(originalAdTag)
    }

    private var adsLoader: ImaAdsLoader? = null

    private fun createAdsLoader(context: Context): ImaAdsLoader {
        Timber.tag(LOG_TAG).d("createAdsLoader")

        // Ad media loads time out after 12 seconds, and this fragment receives every ad event.
        return ImaAdsLoader.Builder(context)
                .setMediaLoadTimeoutMs(12_000)
                .setFocusSkipButtonWhenAvailable(true)
                .setAdEventListener(this)
                .build()
    }

    override fun onAdEvent(adEvent: AdEvent) {
        // AD_PROGRESS fires repeatedly during an ad, so it is left out of the log.
        if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
            Timber.tag(LOG_TAG).d("AdEvent: $adEvent")
        }

        when (adEvent.type) {
            // Content pause and resume requests mark ad start and end; every other event is only
            // logged.
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                onAdStarted()
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                onAdEnded()
            }
            else -> {
            }
        }
    }

    override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
        // Only ad load failures are handled; reporting the ad as ended lets tracking continue with
        // the content.
        if (error is AdsMediaSource.AdLoadException) {
            Timber.tag(LOG_TAG).e("onAdLoadError")
            onAdEnded()
        }
    }

    private fun onAdStarted() {
        Timber.tag(LOG_TAG).d("onAdStarted")
        postEvent(VideoStateEvent.OnVideoBeginEvent(true))
        videoProgressTracker?.onVideoStarted(true)
        playerUI.togglePlaylistOverlay(false)
    }

    /**
     * An ended ad is reported as the ad ending, then as content (false) beginning.
     */
    private fun onAdEnded() {
        Timber.tag(LOG_TAG).d("onAdEnded")
        postEvent(VideoStateEvent.OnVideoEndedEvent(true))
        videoProgressTracker?.onVideoEnded(true)
        postEvent(VideoStateEvent.OnVideoBeginEvent(false))
        videoProgressTracker?.onVideoStarted(false)
    }

    private fun onMetadata(metadata: Metadata?) {
        metadata?.let {
            for (i in 0 until it.length()) {
                val metaDataEntry = it.get(i)
                if (metaDataEntry is TextInformationFrame) {
                    // Only ID3 user-defined text frames (TXXX) are forwarded, one callback per
                    // matching frame.
                    if ("TXXX" == metaDataEntry.id) {
                        exoplayerCallback?.onUserTextReceived(metaDataEntry.value)
                    }
                }
            }
        }
    }

    /**
     * Receiver for text read from timed metadata in the stream, set through exoplayerCallback.
     */
    interface ExoPlayerPlayerCallback {
        fun onUserTextReceived(userText: String)
    }

    private fun onStreamEnded() {
        Timber.tag(LOG_TAG).d("onStreamEnded. $currentPlayingItemIndex of ${getCurrentPlaylist().size}")
        postEvent(VideoStateEvent.OnVideoEndedEvent(false))
        videoProgressTracker?.onVideoEnded(false)
        playerUI.togglePlaylistOverlay(false)
        playerUI.toggleErrorContainer(false)

        // Example: with three items, index 2 ends the playlist and indexes 0 or 1 play the next
        // item; -1 plays index 0 in a non-empty playlist.
        when (currentPlayingItemIndex) {
            getCurrentPlaylist().lastIndex -> {
                onPlaylistEnded()
            }
            else -> {
                playItemAtPlaylistIndex(currentPlayingItemIndex + 1)
            }
        }
    }

    override fun playItemAtPlaylistIndex(index: Int) {
        Timber.tag(LOG_TAG).d("playItemAtPlaylistIndex $index")
        // Ads loader and player are released, autoplay forced and the resume position cleared
        // before initializePlayer, so the new item starts from its beginning (or startAtTimeMs)
        // with a fresh ads loader.
        currentPlayingItemIndex = index
        playerUI.togglePlaylistOverlay(false)
        releaseAdsLoader()
        releasePlayer()
        shouldAutoPlay = true
        clearResumePosition()
        initializePlayer()
        currentPlayingItem?.let {
            playerUI.onNewPlaylistItem(it)
        }
    }

    override fun getCurrentPlaylistItem() = currentPlayingItem

    protected open fun onPlaylistEnded() {
        Timber.tag(LOG_TAG).d("onPlaylistEnded")
        // With the index at -1, currentPlayingItem is null and a later initializePlayer loads
        // nothing.
        currentPlayingItemIndex = -1
        postEvent(VideoStateEvent.OnPlaylistEndedEvent())
    }

    open fun loadMedia(newPlaylist: Playlist) {
        if (newPlaylist.items.isEmpty()) return // don't attempt to reload an empty playlist.
        playlist = newPlaylist
        // Playback restarts at the first item even when the new playlist holds the same items as
        // the current one.
        playItemAtPlaylistIndex(0)
        playerUI.setPlaylist(getCurrentPlaylist())
    }

    // Returns whether both playlists have the same items.
    private fun hasSameItems(playlist1: Playlist, playlist2: Playlist): Boolean {
        return playlist1.items.sameContentWith(playlist2.items)
    }

    protected open fun updateButtonsAndCaptionsVisibilities() {
        Timber.tag(LOG_TAG).v("updateButtonsAndCaptionsVisibilities")
        setupClosedCaptionsButtonVisibilities()
        // Reapplies the stored caption preference on each state and track change.
        enableCaptions(isCaptionsEnabled())
    }

    override fun isCaptionsEnabled() = CaptionPreferenceManager.userWantsCaption

    private fun setupClosedCaptionsButtonVisibilities() {
        val player = this.player

        // hasTrack is false when there is no player or no helper.
        val hasTrack = player?.let { trackSelectionHelper?.isCaptionsEnabled(it) } ?: false

        playerUI.toggleCaptionsButton(shouldEnableCaptions(), hasTrack)
    }


    override fun enableCaptions(doEnable: Boolean) {
        // The preference is stored even without a player, so the next player picks it up through
        // updateButtonsAndCaptionsVisibilities.
        CaptionPreferenceManager.userWantsCaption = doEnable
        player?.let { player ->
            playerView?.subtitleView?.let { subtitles ->
                subtitles.setUserDefaultTextSize()
                subtitles.setUserDefaultStyle()
            }
            trackSelectionHelper?.let {
                it.setClosedCaptionsState(player, doEnable)
            }
        }
    }

    private fun shouldEnableCaptions(): Boolean {
        // The captions button is enabled only when the helper finds English captions in the
        // current player's tracks.
        return player?.let { player ->
            trackSelectionHelper?.let { it.getEnglishCaptions(player) } != null
        } ?: false
    }

    fun getVolumePercentage(): Int {
        // Volume in 0.0 to 1.0 is scaled to a percentage and truncated, so 0.755 gives 75; without
        // a player it is 0.
        return ((player?.volume ?: 0F) * 100).toInt()
    }

}
