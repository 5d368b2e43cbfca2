/*
 * Covers the article screen's analytics hit and adhesion ad, and the main feed's ad slots.
 * giveArticleMeta edits the meta of a JSON file served by OwnDataStandIn before anything opens.
 * openArticle starts ArticleDetailActivity through Navigator from a bare host. adSlot finds the ad
 * container inside the fragment tagged mobileAdhesionFrag. Hits are read from GoogleAnalytics'
 * sentHits and matched on dimension4 holding the coid. Ad views are matched by unit id, which is
 * the config's dfpAdPrefix plus the meta's ad tag. The checks poll with waitUntil because content
 * and ads arrive after setup.
 */
package com.torneren.android.app.ads_analytics

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.analytics.GoogleAnalytics
import com.torneren.android.app.OwnDataStandIn
import com.torneren.android.app.R
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.utils.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An article's screen: its screen-view hit and its adhesion ad slot, from the content's meta; the feed's ad slots. */
@RunWith(RobolectricTestRunner::class)
class ArticleAdsAnalyticsTest {

    @get:Rule
    val standIn = OwnDataStandIn()

    /**
     * A getter, so each read goes to the list of the current GoogleAnalytics instance.
     */
    private val hits get() = GoogleAnalytics.getInstance(standIn.app).sentHits

    private fun openArticle(coid: Int): ArticleDetailActivity {
        val host = standIn.buildActivity(Activity::class.java).setup().get()
        Navigator.startArticleDetailActivity(host, coid)
        // The host's shadow holds the intent Navigator built, so the article screen gets the same
        // extras.
        return standIn.buildActivity(ArticleDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun adSlot(article: ArticleDetailActivity): ViewGroup? =
        article.supportFragmentManager.findFragmentByTag("mobileAdhesionFrag")?.view?.findViewById(R.id.adContainer)

    private fun giveArticleMeta(vararg values: Pair<String, String>) {
        // addProperty replaces a key already in meta or adds a missing one. The file must already
        // have a meta object, or the call fails on null.
        standIn.editJson("content/1001.json") { getAsJsonObject("meta").apply { values.forEach { (k, v) -> addProperty(k, v) } } }
    }

    @Test
    fun `the article's screen view carries the content's dimensions`() {
        giveArticleMeta("source_site" to "news7-desk", "publish_date" to "2026-12-17T19:30:00Z", "all_collections" to "news%2Clocal")
        // Hits are cleared after the edit and before opening, so only this screen's hits are
        // searched.
        hits.clear()
        openArticle(1001)
        assertTrue(standIn.waitUntil { hits.any { it["dimension4"] == "1001" } })

        val hit = hits.first { it["dimension4"] == "1001" }
        assertEquals(standIn.app.getString(R.string.analytics_sitekey), hit["dimension1"])
        assertEquals("news", hit["dimension2"])
        assertEquals("ARTICLE", hit["dimension3"])
        assertEquals("undefined", hit["dimension5"])
        assertEquals("news7-desk", hit["dimension8"])
        assertEquals("2026-12-17T19:30:00Z", hit["dimension9"])
        // all_collections news%2Clocal is percent-decoded to news,local. Its two parts fill
        // dimension11 and dimension12, dimension10 is expected to be undefined, and dimension13
        // gets the decoded whole.
        assertEquals(listOf("undefined", "news", "local"), listOf(hit["dimension10"], hit["dimension11"], hit["dimension12"]))
        assertEquals("news,local", hit["dimension13"])
    }

    @Test
    fun `the adhesion ad slot gets an ad for the meta's ad tag`() {
        giveArticleMeta("ad_dfp_tagV2" to "news/local")
        val article = openArticle(1001)
        assertTrue(standIn.waitUntil { adSlot(article)?.getChildAt(0) is PublisherAdView })
        // With prefix P and tag news/local, the adhesion ad's unit id is expected to be P followed
        // by news/local.
        assertEquals(standIn.app.appConfig!!.dfpAdPrefix + "news/local", (adSlot(article)!!.getChildAt(0) as PublisherAdView).adUnitId)
    }

    @Test
    @Config(qualifiers = "w400dp-h12000dp")
    fun `the feed's mrec and sponsor slots ask for ads with the screen's ad tag`() {
        standIn.editJson("feeds/main.json") { getAsJsonObject("meta").addProperty("ad_dfp_tagV2", "home") }
        val main = standIn.buildActivity(MainActivity::class.java).setup().get()
        // as? yields null while a slot is missing or holds some other view, so the poll keeps
        // waiting.
        val adIn = { slot: Int -> main.findViewById<ViewGroup>(slot)?.getChildAt(0) as? PublisherAdView }
        val adUnitId = standIn.app.appConfig!!.dfpAdPrefix + "home"
        assertTrue(standIn.waitUntil { adIn(R.id.mrecAd)?.adUnitId == adUnitId && adIn(R.id.sponsorAdContainer)?.adUnitId == adUnitId })
    }

    @Test
    fun `without an ad tag the adhesion slot stays empty`() {
        hits.clear()
        val article = openArticle(1001)
        // The screen view follows the article's meta; the slot is checked once that meta is there.
        assertTrue(standIn.waitUntil { hits.any { it["dimension4"] == "1001" } && adSlot(article) != null })
        // The condition never holds, so this only lets time pass, giving a late ad the chance to
        // appear before the empty check.
        standIn.waitUntil(500) { false }
        assertEquals(0, adSlot(article)!!.childCount)
    }
}
