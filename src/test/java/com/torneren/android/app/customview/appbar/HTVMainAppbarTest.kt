/*
 * Tests the main feed's app bar against the header and weather data the standIn rule serves. Each
 * test builds MainActivity, waits for a value that shows loading has finished, and taps a view. It
 * then reads the next intent Robolectric recorded as started to check which screen would open and
 * with which extra.
 */
package com.torneren.android.app.customview.appbar

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.articledetail.findText
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.feed.weather.WeatherActivity
import com.torneren.android.app.nowcast.NowcastActivity
import com.torneren.android.app.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main feed's app bar: alert count, temperature, the alerts carousel and the nowcast of the header. */
@RunWith(RobolectricTestRunner::class)
class HTVMainAppbarTest {

    @get:Rule
    val standIn = StandInRule()

    /**
     * Removes and returns the oldest recorded start intent.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun openMain(): MainActivity = standIn.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun `the app bar shows the alert count and temperature, a tap on the weather opens it`() {
        val main = openMain()
        val temp = main.findViewById<TextView>(R.id.mainAppbarForecastTempTV)
        // Exact text: a leading space, 28, then a degree sign; the count below is read after this
        // wait, without a wait of its own.
        assertTrue(standIn.waitUntil { temp.text.toString() == " 28\u00b0" })
        // two alerts of the header and the weather alert of the zip
        assertEquals("3", main.findViewById<TextView>(R.id.mainAppbarAlertsCountTV).text.toString())
        main.findViewById<View>(R.id.mainAppbarForecastBt).performClick()
        assertEquals(WeatherActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun `a tap on an alert of the carousel opens its article`() {
        val main = openMain()
        val tray = main.findViewById<View>(R.id.alertsCarouselPager)
        val text = "City council approves new downtown bridge"
        // The carousel is read only after the count shows all three alerts have loaded.
        assertTrue(standIn.waitUntil { main.findViewById<TextView>(R.id.mainAppbarAlertsCountTV).text.toString() == "3" })
        // The dropdown's state is shared by the app's windows: the alerts icon opens it when closed.
        if (!tray.isShown) main.findViewById<View>(R.id.mainAppbarAlertsIconIV).performClick()
        // Waits until the alert's text shows as a Button; findText skips it while the tray is
        // hidden.
        assertTrue(standIn.waitUntil { findText(tray, text) is Button })
        // The pager shows its position among the three alerts.
        assertTrue("1 / 3" in shownTexts(tray))
        findText(tray, text)!!.performClick()

        val next = nextStarted()
        assertEquals(ArticleDetailActivity::class.java.name, next.component?.className)
        // The alert's text is the headline of article 1001, whose id the intent must carry.
        assertEquals(1001, next.getIntExtra(AppConstants.BUNDLE_ARG_ITEM_ID, 0))
    }

    @Test
    fun `a tap on the nowcast opens the nowcast screen with its stream`() {
        val main = openMain()
        val nowcast = main.findViewById<View>(R.id.nowcastContainer)
        assertTrue(standIn.waitUntil { "The 6 PM newscast" in shownTexts(nowcast) })
        // The tap goes to the title's parent, the row the test expects to handle clicks.
        findText(nowcast, "The 6 PM newscast")!!.let { it.parent as View }.performClick()

        val next = nextStarted()
        assertEquals(NowcastActivity::class.java.name, next.component?.className)
        // The stream URL rides in BUNDLE_ARG_VIDEO_STREAM, not a content id.
        assertEquals("https://video.news7.example/newscast/6pm.m3u8", next.getStringExtra(AppConstants.BUNDLE_ARG_VIDEO_STREAM))
    }
}
