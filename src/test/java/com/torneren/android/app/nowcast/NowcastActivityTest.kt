/*
 * Opens NowcastActivity with and without a stream URL extra. With a stream, it checks the playlist
 * item handed to its HTVCoreVideoPlayerFragment. Without one, it checks that an error toast shows
 * and the screen closes. The title and the error text both come from the configuration loaded by
 * StandInRule.
 */
package com.torneren.android.app.nowcast

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.videoplayer.fragment.HTVCoreVideoPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NowcastActivityTest {

    @get:Rule
    val standIn = StandInRule()

    @Test
    fun `the nowcast screen plays the stream live under the configured title`() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NowcastActivity::class.java)
                .putExtra(AppConstants.BUNDLE_ARG_VIDEO_STREAM, "https://video.news7.example/newscast/6pm.m3u8")
                .putExtra(AppConstants.BUNDLE_ARG_AD_TAG, "")
        val nowcast = standIn.buildActivity(NowcastActivity::class.java, intent).setup().get()
        assertFalse(nowcast.isFinishing)
        // The player fragment is found under exo_fragment. Its current item must carry the
        // intent's URL, the live flag and the configured title.
        val item = (nowcast.supportFragmentManager.findFragmentById(R.id.exo_fragment) as HTVCoreVideoPlayerFragment).getCurrentPlaylistItem()!!
        assertEquals("https://video.news7.example/newscast/6pm.m3u8", item.url)
        assertTrue(item.isLive)
        assertEquals("News 7 Now", item.title)
    }

    @Test
    fun `without a stream the configured error is shown and the screen closes`() {
        val nowcast = standIn.buildActivity(NowcastActivity::class.java).setup().get()
        // Without the stream extra, the activity is already finishing once setup returns.
        assertTrue(nowcast.isFinishing)
        // Idles the main looper so a toast posted there has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The toast uses its own view, so the message is read from its toast_text TextView.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text)
        assertEquals("The stream is not available right now.", toast.text.toString())
    }
}
