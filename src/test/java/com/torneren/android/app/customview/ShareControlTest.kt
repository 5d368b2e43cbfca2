/*
 * Checks that the share control of a main feed story starts a chooser. Its ACTION_SEND must carry
 * the headline as subject and the headline plus the article URL as text. The feed is scrolled
 * until the story shows, and the row holding both its title and one ShareControl is the one
 * tapped.
 */
package com.torneren.android.app.customview

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareControlTest {

    @get:Rule
    val standIn = StandInRule()

    /** The ShareControls below [view]. */
    private fun shareControls(view: View): List<ShareControl> = when (view) {
        is ShareControl -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { shareControls(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun `the share button of a feed story opens the chooser with its headline and URL`() {
        // Setup starts the feed load; the wait below is what lets the rows appear.
        val main = standIn.buildActivity(MainActivity::class.java).setup().get()
        val recycler = main.findViewById<RecyclerView>(R.id.mainFeedRecycler)
        val title = "Winter storm could bring six inches of snow overnight"
        // scrolled down until the story is shown
        assertTrue(standIn.waitUntil { (title in shownTexts(recycler)).also { if (!it) recycler.scrollBy(0, 400) } })
        // Only children that show the title and hold exactly one ShareControl qualify, so single()
        // below cannot fail; first throws if no child qualifies.
        val story = (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { title in shownTexts(it) && shareControls(it).size == 1 }
        shareControls(story).single().findViewById<View>(R.id.featureShareIconTV).performClick()

        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The subject is the bare headline, while the text adds a newline and the URL of story
        // 1002.
        assertEquals("$title\nhttps://www.news7.example/article/1002", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
