/*
 * Tests the author screen as reached from an article's byline and from Navigator. The screen is
 * expected to show the author's title, bio and stories newest first, and each story row must open
 * that story's article. For an id the server does not know, it must show the error view with an
 * empty name. Screens are built by hand from the intents Robolectric records, since Robolectric
 * does not launch them.
 */
package com.torneren.android.app.authorDetailsScreen

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.articledetail.findText
import com.torneren.android.app.shownTexts
import com.torneren.android.app.utils.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthorDetailActivityTest {

    /** An activity to start screens from, as the app's menu and screens do. */
    private fun host(): android.app.Activity = standIn.buildActivity(android.app.Activity::class.java).setup().get()

    @get:Rule
    val standIn = StandInRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Removes and returns the oldest recorded start intent.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun `the byline of an article opens its author with her stories, newest first`() {
        val articleIntent = Intent(app, ArticleDetailActivity::class.java).putExtra(AppConstants.BUNDLE_ARG_ITEM_ID, 1001)
        val article = standIn.buildActivity(ArticleDetailActivity::class.java, articleIntent).setup().get()
        val byline = article.findViewById<TextView>(R.id.articleAuthorTV)
        // The byline is filled only once the article loads, so the tap waits for the name.
        assertTrue(standIn.waitUntil { byline.text.toString() == "Jane Doe" })
        byline.performClick()

        val next = nextStarted()
        assertEquals(AuthorDetailActivity::class.java.name, next.component?.className)
        val author = standIn.buildActivity(AuthorDetailActivity::class.java, next).setup().get()
        val stories = author.findViewById<View>(R.id.authorStoriesContainer)
        // The author's content loads asynchronously; the stories being shown is the signal to
        // start reading the screen.
        assertTrue(standIn.waitUntil { shownTexts(stories).isNotEmpty() })
        assertEquals("City Hall Reporter", author.findViewById<TextView>(R.id.authorTitleTV).text.toString())
        assertEquals("Jane covers city government and transportation.", author.findViewById<TextView>(R.id.authorBioTV).text.toString())
        // Headlines of 1001 and then 1003, the newer story first.
        assertEquals(listOf("City council approves new downtown bridge", "What the bridge work means for your downtown commute"),
                shownTexts(stories))

        // a story's row opens its article
        (findText(stories, "What the bridge work means for your downtown commute")!!.parent as View).performClick()
        val story = nextStarted()
        assertEquals(ArticleDetailActivity::class.java.name, story.component?.className)
        assertEquals(1003, story.getIntExtra(AppConstants.BUNDLE_ARG_ITEM_ID, 0))
    }

    @Test
    fun `an unknown author shows the error view`() {
        // Goes through the same Navigator call the app's screens use, with an id that has no
        // author.
        Navigator.startAuthorDetailActivity(host(), "no-such-author", 0)
        val author = standIn.buildActivity(AuthorDetailActivity::class.java, nextStarted()).setup().get()
        assertTrue(standIn.waitUntil { author.findViewById<View>(R.id.errorContainer).visibility == View.VISIBLE })
        // The name stays empty when the author fails to load.
        assertEquals("", author.findViewById<TextView>(R.id.authorNameTV).text.toString())
    }
}
