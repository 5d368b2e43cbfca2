/*
 * Drives NotificationRouterActivity with deeplink intents and push extras and checks which screen
 * it starts next. route builds the router, asserts it finished itself and pops the intent it
 * started from the application's shadow. The tests then check that intent's component, flags or
 * extras. One test builds ArticleDetailActivity from that intent and polls until the loaded
 * headline shows. The cases are a content article link, an unknown link that falls back to
 * MainActivity, a push with only PUSH_ID, and an empty intent.
 */
package com.torneren.android.app.activity

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.feed.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationRouterActivityTest {

    @get:Rule
    val standIn = StandInRule()

    /** Delivers [intent] to the router and answers the screen it started; the router closes itself. */
    private fun route(intent: Intent): Intent {
        // setup drives the router through its lifecycle, so by the time it returns the router has
        // started the next screen and called finish.
        val router = standIn.buildActivity(NotificationRouterActivity::class.java, intent).setup().get()
        assertTrue(router.isFinishing)
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun `the deeplink content-article-coid opens that article`() {
        // The last path segment is the coid, and 1002 is expected to load the article whose
        // headline is checked below.
        val next = route(Intent(Intent.ACTION_VIEW, Uri.parse("app://content/article/1002")))
        assertEquals(ArticleDetailActivity::class.java.name, next.component?.className)
        val article = standIn.buildActivity(ArticleDetailActivity::class.java, next).setup().get()
        val headline = article.findViewById<TextView>(R.id.articleHeadlineTV)
        // The headline is filled in after setup returns, so the test polls with waitUntil rather
        // than reading the text once.
        assertTrue(standIn.waitUntil { headline.text.toString() == "Winter storm could bring six inches of snow overnight" })
    }

    @Test
    fun `an unknown deeplink falls back to the main feed`() {
        val next = route(Intent(Intent.ACTION_VIEW, Uri.parse("app://promo/holiday")))
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The flags are masked to the two bits, so any other flags the router adds don't matter,
        // but both bits must be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP,
                next.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    @Test
    fun `a push without a link opens its content by id and type, one without anything the main feed`() {
        // PUSH_ID is given as the string "1003", and the started screen must carry it as the int
        // BUNDLE_ARG_ITEM_ID 1003. No type extra is given, and an article screen is still
        // expected.
        val push = Intent().putExtra(AppConstants.PUSH_ID, "1003")
        val next = route(push)
        assertEquals(ArticleDetailActivity::class.java.name, next.component?.className)
        assertEquals(1003, next.getIntExtra(AppConstants.BUNDLE_ARG_ITEM_ID, 0))

        // An intent with neither data nor extras is expected to land on MainActivity.
        assertEquals(MainActivity::class.java.name, route(Intent()).component?.className)
    }
}
