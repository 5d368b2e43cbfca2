/*
 * Drives ArticleDetailActivity through Robolectric against the content the standIn rule serves.
 * Each test builds the screen from an intent that carries a content id in BUNDLE_ARG_ITEM_ID and
 * waits with standIn.waitUntil until the content has loaded into the views. It then checks the
 * text views, the HTML last loaded into the DetailWebview, or the fragment in the video slot. Taps
 * that would leave the screen are checked through the next intent Robolectric recorded as started.
 * Robolectric launches nothing, so a screen reached that way is built from that intent by hand.
 * findText, also used by other tests, finds a shown TextView by its exact text.
 */
package com.torneren.android.app.articledetail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.activity.FullScreenVideoActivity
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.customview.DetailWebview
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.gallery.BrowseGalleryActivity
import com.torneren.android.app.shownTexts
import com.torneren.android.app.videoplayer.fragment.HTVCoreVideoPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleDetailActivityTest {

    @get:Rule
    val standIn = StandInRule()

    /**
     * Removes and returns the oldest recorded start intent, or null when none is left, so each
     * call sees the next one.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Setup returns before the content loads, so callers wait on the headline before reading
     * views.
     */
    private fun openArticle(coid: Int): ArticleDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity::class.java)
                .putExtra(AppConstants.BUNDLE_ARG_ITEM_ID, coid)
        return standIn.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
    }

    private fun headline(activity: ArticleDetailActivity) = activity.findViewById<TextView>(R.id.articleHeadlineTV).text.toString()

    /**
     * Reads the data string of the last loadDataWithBaseURL call that Robolectric's shadow
     * recorded for the article's web view; this string carries the body HTML.
     */
    private fun html(activity: ArticleDetailActivity) = shadowOf(activity.findViewById<DetailWebview>(R.id.articleWebview)).lastLoadDataWithBaseURL.data

    @Test
    fun `a tap on a story in the feed opens its article`() {
        val main = standIn.buildActivity(MainActivity::class.java).setup().get()
        val recycler = main.findViewById<RecyclerView>(R.id.mainFeedRecycler)
        val title = "Winter storm could bring six inches of snow overnight"
        // scrolled down until the story is shown
        assertTrue(standIn.waitUntil { (title in shownTexts(recycler)).also { if (!it) recycler.scrollBy(0, 400) } })
        // findText only matches shown views, so the tap lands on the row now on screen.
        findText(recycler, title)!!.performClick()

        val next = nextStarted()!!
        assertEquals(ArticleDetailActivity::class.java.name, next.component?.className)
        // 1002 is the id the feed gives this story.
        assertEquals(1002, next.getIntExtra(AppConstants.BUNDLE_ARG_ITEM_ID, 0))

        val article = standIn.buildActivity(ArticleDetailActivity::class.java, next).setup().get()
        assertTrue(standIn.waitUntil { headline(article) == title })
        assertEquals("Road crews are treating main roads ahead of the storm.", article.findViewById<TextView>(R.id.articleDekTV).text.toString())
        assertEquals("Sam Rivers", article.findViewById<TextView>(R.id.articleAuthorTV).text.toString())
        // The loaded HTML doubles as the failure message, so a mismatch shows what was loaded.
        assertTrue(html(article), "<p>A winter storm warning is in effect until 6 AM Friday.</p>" in html(article))
    }

    @Test
    fun `the share icon opens the chooser with the headline and the share url`() {
        val article = openArticle(1001)
        assertTrue(standIn.waitUntil { headline(article) == "City council approves new downtown bridge" })
        val share = article.findViewById<View>(R.id.appbarShareIV)
        assertEquals(View.VISIBLE, share.visibility)
        share.performClick()

        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // Headline, a newline, then the article's share URL.
        assertEquals("City council approves new downtown bridge\nhttps://www.news7.example/article/1001",
                send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun `a gallery shows its button, which opens its images`() {
        val article = openArticle(7102)
        assertTrue(standIn.waitUntil { headline(article) == "Photos: holiday lights on the square" })
        val button = article.findViewById<View>(R.id.articleGalleryBt)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()

        val next = nextStarted()!!
        assertEquals(BrowseGalleryActivity::class.java.name, next.component?.className)
        val gallery = standIn.buildActivity(BrowseGalleryActivity::class.java, next).setup().get()
        val texts = shownTexts(gallery.findViewById(R.id.galleryImagesContainer))
        // Caption then credit for each image, in the gallery's order.
        assertEquals(listOf(
                "The tree on the square lit for the first time.", "Reader photo: Ann Lee",
                "Every house on Elm Street joined in.", "Reader photo: Tom Park"), texts)
        assertTrue("Photos: holiday lights on the square" in shownTexts(gallery.findViewById(R.id.appbar)))
    }

    @Test
    fun `an image item shows its image, caption and credit, with the share icon`() {
        val image = openArticle(3101)
        assertTrue(standIn.waitUntil { headline(image) == "First snow on the square" })
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.articleImage).visibility)
        assertEquals("Snow settles on the benches of the square on Tuesday morning.", image.findViewById<TextView>(R.id.articleDekTV).text.toString())
        // For an image item the web view holds only the credit paragraph; the caption goes to the
        // dek view.
        assertEquals("<p>Viewer photo: Rosa Diaz</p>", html(image))
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.appbarShareIV).visibility)
    }

    @Test
    fun `a listicle shows its items after its grafs`() {
        val listicle = openArticle(1005)
        assertTrue(standIn.waitUntil { headline(listicle) == "Three ways to get your home ready for winter" })
        // One element per line: the graf first, then the numbered items, then the item's heading,
        // image tag and text; inline tags inside a graf are kept.
        assertEquals(listOf(
                "<p>A few hours of work this week keeps the heat in and the pipes whole.</p>",
                "<p>1. Have the furnace checked.</p>", "<p>2. Wrap the pipes in unheated rooms.</p>",
                "<p>3. Seal the gaps around <b>doors and windows</b>.</p>", "<h3>A sealed window</h3>",
                "<img src=\"https://img.news7.example/1005/window.jpg\" width=\"100%\">",
                "<p>A bead of caulk closes the gap.</p>"), html(listicle).lines())
    }

    @Test
    fun `an article whose top media is a video plays it in place of its image`() {
        val article = openArticle(1006)
        assertTrue(standIn.waitUntil { headline(article) == "Watch: the first ice floes on the river" })
        // The video slot holds the player fragment; its playlist must hold exactly the one
        // expected URL, and the image view is gone.
        val player = article.supportFragmentManager.findFragmentById(R.id.articleVideoContainer) as HTVCoreVideoPlayerFragment
        assertEquals(listOf("https://video.news7.example/1007/sd.mp4"), player.getCurrentPlaylist().map { it.url })
        assertEquals(View.GONE, article.findViewById<View>(R.id.articleImage).visibility)
    }

    @Test
    fun `the inline player's full-screen button opens the full-screen player with the video`() {
        val video = openArticle(1004)
        // The button may not exist until the player is added, hence the safe call and the
        // comparison with true.
        assertTrue(standIn.waitUntil { video.findViewById<View>(R.id.enterFullscreenButton)?.isShown == true })
        video.findViewById<View>(R.id.enterFullscreenButton).performClick()

        val next = nextStarted()!!
        assertEquals(FullScreenVideoActivity::class.java.name, next.component?.className)
        // The full-screen screen gets the whole DetailContent as a Serializable extra, and its
        // coid must be the opened item's.
        assertEquals(1004, (next.getSerializableExtra("serializableVideo") as DetailContent).coid)
    }

    @Test
    fun `content the server does not have shows the error view, and no id closes the screen`() {
        val article = openArticle(9999)
        assertTrue(standIn.waitUntil { article.findViewById<View>(R.id.errorContainer).visibility == View.VISIBLE })
        // The headline stays empty when the load fails.
        assertEquals("", headline(article))

        // Without BUNDLE_ARG_ITEM_ID, setup alone leaves the screen finishing.
        val noId = standIn.buildActivity(ArticleDetailActivity::class.java).setup().get()
        assertTrue(noId.isFinishing)
    }
}

/** The first shown TextView below [view] whose text is [text]. */
internal fun findText(view: View, text: String): View? = when {
    // A hidden view, or one inside a hidden parent, is skipped along with everything below it.
    !view.isShown -> null
    view is TextView && view.text.toString() == text -> view
    // Searches children depth first, in order; the lazy sequence stops at the first match.
    view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}
