/*
 * Robolectric tests for HTVCoreVideoPlayerFragment and FullScreenVideoActivity playing media
 * served by the rule's server. Each test writes its media, and sometimes a content JSON item, into
 * the rule's data directory, then loads a playlist or opens the activity. drive runs the main
 * looper and advances the clock until a condition holds. The tests read results from the player,
 * from the VideoStateEvents this class receives through EventBus, and from messages logged through
 * Timber. Event and log registration happens in setUp and is undone in tearDown.
 */
package com.torneren.android.app.videoplayer

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elnefen.magnumapi.network.gson.AppGson
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.content.Video
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.gson.Gson
import com.torneren.android.app.OwnDataStandIn
import com.torneren.android.app.R
import com.torneren.android.app.activity.FullScreenVideoActivity
import com.torneren.android.app.support.events.ChromecastEvent
import com.torneren.android.app.support.events.VideoStateEvent
import com.torneren.android.app.videoplayer.fragment.HTVCoreVideoPlayerFragment
import java.io.File
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/**
 * Video playback with the real ExoPlayer against the stand-in server. The media are tiny MP3 files
 * the test writes (silent frames): no decoder exists under Robolectric, so no renderer is enabled
 * and the player's own clock plays them, which the test drives by advancing the Robolectric clock.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlaybackTest {

    @get:Rule
    val standIn = OwnDataStandIn()

    private val server get() = standIn.server
    private val data get() = standIn.dataDir
    /**
     * Synchronized, because Timber messages and EventBus events can arrive while the player is
     * loading on other threads, not only from the main looper.
     */
    private val logged = java.util.Collections.synchronizedList(mutableListOf<String>())
    private val events = java.util.Collections.synchronizedList(mutableListOf<VideoStateEvent>())

    /**
     * Keeps only the message of each log call. The analytics checks read event names from these
     * messages.
     */
    private val recorder = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            logged.add(message)
        }
    }

    /**
     * Called by EventBus for every VideoStateEvent posted while this test is registered.
     */
    @Subscribe
    fun onVideoState(event: VideoStateEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        // The stand-in's data plus the test's own video items and media files.
        File(data, "media").mkdirs()
        Timber.plant(recorder)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Unregisters so that a finished test's instance no longer receives events from later
        // tests.
        EventBus.getDefault().unregister(this)
        Timber.uproot(recorder)
    }

    /** A silent MP3 (MPEG-1 layer III, 32 kbit/s, 44.1 kHz, mono) of about [seconds], served by the stand-in. */
    private fun mp3(name: String, seconds: Int): String {
        // The same 104-byte frame is written every time: four header bytes and then zeros.
        val frame = ByteArray(104).apply { this[0] = 0xFF.toByte(); this[1] = 0xFB.toByte(); this[2] = 0x10; this[3] = 0xC0.toByte() }
        // Each frame holds 1152 samples at 44100 per second, so 2 seconds gives 88200 / 1152 = 76
        // frames (integer division), about 1.99 s of audio.
        File(data, "media/$name").outputStream().use { out -> repeat(seconds * 44100 / 1152) { out.write(frame) } }
        return media(name)
    }

    /**
     * The file name is appended directly to the server's URL, so the URL must end with a slash.
     */
    private fun media(name: String) = "${server.url}media/$name"

    /** A video content item with one mp4 flavor at [url], as the content API serves it. */
    private fun videoItem(coid: Int, title: String, url: String): String {
        // The duration field is always 4, whatever the length of the media file.
        val item = mapOf(
            "type" to "video", "coid" to coid, "title" to title, "headline" to title, "duration" to 4,
            "url" to "https://www.news7.example/video/$coid",
            "flavors" to listOf(mapOf("type" to "mp4_sd", "url" to url, "w" to 640, "h" to 360)),
            "meta" to mapOf("analytics_cat" to "video", "section" to "news"),
        )
        // Saved as content/<coid>.json, where opening the activity with that coid as itemId is
        // expected to read it, and also returned for tests that parse the JSON themselves.
        return Gson().toJson(item).also { File(data, "content/$coid.json").writeText(it) }
    }

    /**
     * Null while the fragment has no view or its PlayerView holds no SimpleExoPlayer, so
     * conditions can call it before playback starts.
     */
    private fun playerOf(fragment: HTVCoreVideoPlayerFragment): SimpleExoPlayer? =
        fragment.view?.findViewById<PlayerView>(R.id.simpleExoPlayerView)?.player as? SimpleExoPlayer

    /**
     * Runs the main looper and moves the clock on by [stepMs] at a time (the player's clock), until
     * [done] holds; at most [timeoutMs] of real time.
     */
    private fun drive(stepMs: Long = 100, timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        // The limit is real time, because loading happens on other threads that the Robolectric
        // clock does not drive.
        val end = System.currentTimeMillis() + timeoutMs
        val main = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            main.idle()
            // The condition is checked after due tasks run and before the clock moves, so it sees
            // the state as early as possible.
            if (done()) return true
            // A step of 0 only waits in real time, for conditions that do not need the player's
            // clock to move.
            if (stepMs > 0) main.idleFor(Duration.ofMillis(stepMs))
            // The short sleep gives loader threads time to post their results to the main looper.
            Thread.sleep(5)
        }
        return false
    }

    private fun errorShown(fragment: HTVCoreVideoPlayerFragment) =
        fragment.requireView().findViewById<View>(R.id.errorContainer).visibility == View.VISIBLE

    private fun fullScreen(intent: Intent): Pair<FullScreenVideoActivity, HTVCoreVideoPlayerFragment> {
        val activity = standIn.buildActivity(FullScreenVideoActivity::class.java, intent).setup().get()
        // The cast throws if the activity holds no fragment in exo_fragment or it is of another
        // type.
        return activity to activity.supportFragmentManager.findFragmentById(R.id.exo_fragment) as HTVCoreVideoPlayerFragment
    }

    private fun hosted(): HTVCoreVideoPlayerFragment {
        val activity = standIn.buildActivity(AppCompatActivity::class.java).setup().get()
        return HTVCoreVideoPlayerFragment().also {
            // commitNow creates the fragment's view at once, so the test can call loadMedia on the
            // next line.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }
    }

    @Test
    fun `a video item opened by its coid plays the stand-in's media`() {
        val url = mp3("clip-5001.mp3", 2)
        videoItem(5001, "Bridge vote clip", url)

        val (_, fragment) = fullScreen(Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity::class.java).putExtra("itemId", 5001))

        // Steps of 10 ms let the READY state be seen before the 2-second clip plays to its end.
        assertTrue(drive(stepMs = 10) { playerOf(fragment)?.playbackState == Player.STATE_READY })
        assertEquals(listOf("Bridge vote clip" to url), fragment.getCurrentPlaylist().map { it.title to it.url })
        val player = playerOf(fragment)!!
        assertEquals(url, player.currentMediaItem?.playbackProperties?.uri.toString())
        // 76 frames last about 1985 ms, inside the allowed 1900 to 2100 ms.
        assertTrue(player.duration in 1_900L..2_100L)
        assertTrue(fragment.isPlaying())
    }

    @Test
    fun `a playlist plays its items in turn and posts the playlist end after the last`() {
        val fragment = hosted()
        val first = PlaylistItem("First", url = mp3("first.mp3", 1), isLive = false)
        val second = PlaylistItem("Second", url = mp3("second.mp3", 1), isLive = false)
        fragment.loadMedia(Playlist(listOf(first, second), null))

        // Both clips are 1 second long, so with 100 ms steps the first ends and the second starts
        // within the default timeout.
        assertTrue(drive { fragment.getCurrentPlaylistItem() == second && playerOf(fragment)?.playbackState == Player.STATE_READY })
        assertEquals(second.url, playerOf(fragment)?.currentMediaItem?.playbackProperties?.uri.toString())
        // The playlist end must not be posted while the second item is still playing.
        assertFalse(events.any { it is VideoStateEvent.OnPlaylistEndedEvent })

        assertTrue(drive { events.any { it is VideoStateEvent.OnPlaylistEndedEvent } })
        // One non-ad end per item, two in all.
        assertEquals(2, events.count { it is VideoStateEvent.OnVideoEndedEvent && !it.isAd })
        // No current item is left after the playlist ends.
        assertEquals(null, fragment.getCurrentPlaylistItem())
    }

    @Test
    fun `captions follow the caption preference`() {
        fun textRendererDisabled(player: SimpleExoPlayer): Boolean {
            // first throws if the player has no text renderer.
            val text = (0 until player.rendererCount).first { player.getRendererType(it) == C.TRACK_TYPE_TEXT }
            return (player.trackSelector as DefaultTrackSelector).parameters.getRendererDisabled(text)
        }
        CaptionPreferenceManager.userWantsCaption = true
        val fragment = hosted()
        fragment.loadMedia(Playlist(listOf(PlaylistItem("Clip", url = mp3("cc.mp3", 2), isLive = false)), null))
        assertTrue(drive(stepMs = 10) { playerOf(fragment)?.playbackState == Player.STATE_READY })
        // With captions wanted, the text renderer is left enabled.
        assertFalse(textRendererDisabled(playerOf(fragment)!!))

        // The system setting turned off meanwhile: the next player state change applies it.
        CaptionPreferenceManager.userWantsCaption = false
        fragment.pause()
        // pause changes the player's state, and the check waits for that change to disable the
        // text renderer.
        assertTrue(drive(stepMs = 10) { textRendererDisabled(playerOf(fragment)!!) })
        assertFalse(fragment.isCaptionsEnabled())
    }

    @Test
    fun `the progress tracker reports begin, each quarter and completion`() {
        val fragment = hosted()
        // A 4-second clip gives 153 frames, about 4.0 s, so each quarter is reached over several
        // 100 ms steps.
        fragment.loadMedia(Playlist(listOf(PlaylistItem("Clip", url = mp3("quarters.mp3", 4), isLive = false)), null))
        assertTrue(drive(stepMs = 10) { playerOf(fragment)?.playbackState == Player.STATE_READY })
        val player = playerOf(fragment)!!
        // Keeps the last word of each analytics log line, which is the event name.
        fun sent() = logged.filter { it.startsWith("Sending FirebaseAnalytics event: video_play") }.map { it.substringAfterLast(' ') }

        // Content begins when the ads loader reports that its ad request brought no ad.
        assertTrue(drive(stepMs = 0, timeoutMs = 5_000) { "video_play_start" in sent() })
        assertEquals(listOf("video_play_start"), sent())
        assertTrue(events.any { it is VideoStateEvent.OnVideoBeginEvent && !it.isAd })

        // Each position is a little past its quarter (0.3 past 0.25, 0.55 past 0.5, 0.8 past
        // 0.75), so the event has surely been sent once it is reached.
        for ((fraction, event) in listOf(0.3 to "video_play_q1", 0.55 to "video_play_q2", 0.8 to "video_play_q3")) {
            assertTrue(drive { player.currentPosition >= player.duration * fraction })
            assertTrue(drive(stepMs = 0, timeoutMs = 5_000) { event in sent() })
            // The event must be the newest one sent, so no later quarter came before it.
            assertEquals(event, sent().last())
            if (event == "video_play_q1") {
                // a mid-roll ad after the first quarter: the content begins again, the quarter isn't sent again
                for (type in listOf(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.CONTENT_RESUME_REQUESTED)) {
                    // A bare ad event whose ad is null, carrying only the type the fragment reacts
                    // to.
                    fragment.onAdEvent(object : AdEvent {
                        override fun getType() = type
                        override fun getAd() = null
                        override fun getAdData() = emptyMap<String, String>()
                    })
                }
            }
        }
        assertTrue(drive { player.playbackState == Player.STATE_ENDED })
        // The second video_play_start comes from the content resuming after the ad, and q1 is not
        // sent again.
        assertEquals(listOf("video_play_start", "video_play_q1", "video_play_start", "video_play_q2", "video_play_q3", "video_play_q4"), sent())
    }

    /** A player whose ad tag processing waits until the test lets it go on, each call in [adTags]. */
    class SlowAdTagFragment : HTVCoreVideoPlayerFragment() {
        /**
         * One continuation for each processAdTag call, in call order. Each stays suspended until
         * the test resumes it.
         */
        val adTags = mutableListOf<Continuation<Unit>>()

        /**
         * Returns the tag unchanged, so only the timing differs from a normal fragment.
         */
        override suspend fun processAdTag(originalAdTag: String?): String? {
            suspendCoroutine<Unit> { adTags.add(it) }
            return originalAdTag
        }
    }

    @Test
    fun `an item chosen while the previous item's ad tag is processed is the one that plays`() {
        val activity = standIn.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SlowAdTagFragment().also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        val second = mp3("second.mp3", 2)
        fragment.loadMedia(Playlist(listOf(PlaylistItem("First", url = mp3("first.mp3", 2), isLive = false), PlaylistItem("Second", url = second, isLive = false)), "https://ads.example/preroll"))
        // The first item's ad tag call is now suspended.
        assertTrue(drive(stepMs = 0) { fragment.adTags.size == 1 })

        fragment.playItemAtPlaylistIndex(1)
        // Choosing the second item starts a second call while the first is still suspended.
        assertTrue(drive(stepMs = 0) { fragment.adTags.size == 2 })
        // The later call finishes first, so the second item is loaded.
        fragment.adTags[1].resume(Unit)
        assertTrue(drive(stepMs = 0) { playerOf(fragment)?.currentMediaItem != null })
        // The first call finishes late, and the check below shows its result does not replace the
        // chosen item.
        fragment.adTags[0].resume(Unit)
        // Runs what the late resumption posted before the player is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(second, playerOf(fragment)!!.currentMediaItem?.playbackProperties?.uri.toString())
    }

    @Test
    fun `a stream that can't be played shows the error container`() {
        val fragment = hosted()
        // Text served as an mp4 cannot be played.
        File(data, "media/broken.mp4").writeText("not a media file")
        fragment.loadMedia(Playlist(listOf(PlaylistItem("Broken", url = media("broken.mp4"), isLive = false)), null))

        assertTrue(drive { errorShown(fragment) })
        // A playback error shows the error container and does not end the playlist.
        assertFalse(events.any { it is VideoStateEvent.OnPlaylistEndedEvent })
    }

    @Test
    fun `a stream the server no longer has counts as ended and the playlist moves on`() {
        val fragment = hosted()
        // No file is written for gone.mp3, so the server has nothing to return at this URL.
        val gone = PlaylistItem("Gone", url = media("gone.mp3"), isLive = false)
        val next = PlaylistItem("Next", url = mp3("next.mp3", 1), isLive = false)
        fragment.loadMedia(Playlist(listOf(gone, next), null))

        assertTrue(drive { fragment.getCurrentPlaylistItem() == next && playerOf(fragment)?.playbackState == Player.STATE_READY })
        // A missing stream moves on to the next item without showing the error.
        assertFalse(errorShown(fragment))
    }

    @Test
    fun `the full-screen player hands over to the cast controller once a cast device plays its media`() {
        // A 30-second clip, so playback cannot end and close the activity before the cast event
        // arrives.
        val url = mp3("cast.mp3", 30)
        videoItem(5003, "Cast clip", url)
        val (activity, fragment) = fullScreen(Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity::class.java).putExtra("itemId", 5003))
        assertTrue(drive(stepMs = 10) { fragment.getCurrentPlaylistItem() != null })

        // What a player posts once its cast session has taken the media (no cast device here).
        EventBus.getDefault().post(ChromecastEvent.OnStartedStreamingToChromecastEvent(url))
        // The cast event with the playing URL starts the cast's ExpandedControllerActivity.
        assertEquals(ExpandedControllerActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
        // The full-screen player then finishes itself.
        assertTrue(drive { activity.isFinishing })
    }

    @Test
    fun `the full-screen player opens with a video extra and closes when its playlist ends`() {
        // The item JSON is parsed into a Video with AppGson.CUSTOM, so the activity receives the
        // serialized object and not a coid.
        val video = AppGson.CUSTOM.fromJson(videoItem(5002, "Storm update", mp3("storm.mp3", 1)), Content::class.java) as Video
        val intent = Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity::class.java).putExtra("serializableVideo", video)

        val (activity, fragment) = fullScreen(intent)
        assertTrue(drive(stepMs = 10) { playerOf(fragment)?.playbackState == Player.STATE_READY })
        // The activity stays open while its single 1-second item plays.
        assertFalse(activity.isFinishing)

        // When the playlist ends, the activity finishes itself.
        assertTrue(drive { activity.isFinishing })
        assertTrue(events.any { it is VideoStateEvent.OnPlaylistEndedEvent })
    }
}
