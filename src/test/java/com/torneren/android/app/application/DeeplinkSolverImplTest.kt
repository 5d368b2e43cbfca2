/*
 * Checks where the app's deeplinks and menu items lead. open sends a link as a VIEW intent to
 * NotificationRouterActivity and pops the started intent. screenOf reduces that intent to a class
 * name. solver is the application's deeplinkSolver, used for direct calls to isDeeplink and
 * handleMenuItem. The cases are native endpoints matched to menu items, weather, radar and
 * location permission links, and content links without a numeric id. They also include link
 * content resolved by coid into a browser intent, a link opened while appConfigManager is null,
 * and menu items with and without an endpoint.
 */
package com.torneren.android.app.application

import android.content.Intent
import android.net.Uri
import com.elnefen.magnumapi.network.model.config.MenuItem
import com.torneren.android.app.StandInRule
import com.torneren.android.app.activity.NotificationRouterActivity
import com.torneren.android.app.alertsScreen.AlertsActivity
import com.torneren.android.app.closingsScreen.ClosingsActivity
import com.torneren.android.app.feed.custom.CustomFeedActivity
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.feed.weather.WeatherActivity
import com.torneren.android.app.locationdisclaimer.LocationDisclaimerActivity
import com.torneren.android.app.utils.Navigator
import com.elnefen.magnumapi.network.model.type.ContentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Routes of the app's deeplinks (through the router activity, as they arrive) and of menu items. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkSolverImplTest {

    /** An activity to start screens from, as the app's menu and screens do. */
    private fun host(): android.app.Activity = standIn.buildActivity(android.app.Activity::class.java).setup().get()

    @get:Rule
    val standIn = StandInRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each test reads the solver of the current Application.INSTANCE.
     */
    private val solver get() = Application.INSTANCE.deeplinkSolver

    /**
     * This pops one intent, so each started screen can be read only once. It answers null when
     * nothing was started.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The screen a deeplink opens. */
    private fun open(link: String): Intent? {
        standIn.buildActivity(NotificationRouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        return nextStarted()
    }

    private fun screenOf(link: String) = open(link)?.component?.className

    @Test
    fun `native deeplinks open the menu item with that endpoint, web links route by their path`() {
        val closings = open("app://native/closings")!!
        assertEquals(ClosingsActivity::class.java.name, closings.component?.className)
        // The screen's title is taken from the text of the menu item whose endpoint matched.
        assertEquals("Closings", closings.getStringExtra(AppConstants.BUNDLE_ARG_APP_BAR_TITLE))
        // An https link with the native path is expected to route the same way as the app scheme.
        assertEquals(AlertsActivity::class.java.name, screenOf("https://www.news7.example/native/alerts"))
        // no menu item has that endpoint
        assertEquals(MainActivity::class.java.name, screenOf("app://native/sports"))
    }

    @Test
    fun `weather, radar and location permission deeplinks`() {
        assertEquals(WeatherActivity::class.java.name, screenOf("app://weather"))
        // the stand-in config's menu has no radar item, and radar has no URL to fall back to
        assertNull(open("app://weather/radar"))
        assertEquals(LocationDisclaimerActivity::class.java.name, screenOf("app://locationpermission"))
    }

    @Test
    fun `a content deeplink without a numeric id and mainfeed open the main feed`() {
        assertEquals(MainActivity::class.java.name, screenOf("app://content/article/latest"))
        assertEquals(MainActivity::class.java.name, screenOf("app://mainfeed"))
    }

    @Test
    fun `a link deeplink opens the link's URL, looked up by its coid`() {
        // Not open(): the link, looked up meanwhile, may be started while the router is set up.
        standIn.buildActivity(NotificationRouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://content/link/7103"))).setup()
        var next: Intent? = null
        // also keeps the intent the poll found, because nextStarted pops it and it could not be
        // read a second time.
        assertTrue(standIn.waitUntil { nextStarted()?.also { next = it } != null })
        assertEquals(Intent.ACTION_VIEW, next?.action)
        assertEquals("https://www.springfield.example/snow-emergency-routes", next?.dataString)
    }

    @Test
    fun `a link opened before the app config has loaded opens in the browser`() {
        val screen = standIn.buildActivity(AlertsActivity::class.java).setup().get()
        // Reflection sets the private appConfigManager to null, so the call below runs as if the
        // config had not loaded.
        Application::class.java.getDeclaredField("appConfigManager").apply { isAccessible = true }.set(Application.INSTANCE, null)

        Navigator.startBrowseDetailActivity(screen, ContentType.link, 7103, "https://www.springfield.example/snow-emergency-routes")

        // The intent is popped from the screen's shadow, since Navigator started it from that
        // activity.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next?.action)
        assertEquals("https://www.springfield.example/snow-emergency-routes", next?.dataString)
    }

    @Test
    fun `only the known first parts are deeplinks`() {
        // In the app scheme, content counts as a first part, and on the web host alerts does. The
        // path article is not a deeplink.
        assertTrue(solver.isDeeplink(Uri.parse("app://content/article/1001")))
        assertTrue(solver.isDeeplink(Uri.parse("https://www.news7.example/alerts")))
        assertFalse(solver.isDeeplink(Uri.parse("https://www.news7.example/article/1001")))
    }

    @Test
    fun `menu items without a type open their endpoint as a feed, nothing without endpoint or coid`() {
        // An item with endpoint sports and no type opens CustomFeedActivity with feedType and ad
        // tag both sports. true means the item was handled.
        assertTrue(solver.handleMenuItem(host(), MenuItem(text = "Sports", endpoint = "sports", ad_tag = "sports")))
        val feed = nextStarted()!!
        assertEquals(CustomFeedActivity::class.java.name, feed.component?.className)
        assertEquals("sports", feed.getStringExtra("feedType"))
        assertEquals("sports", feed.getStringExtra(AppConstants.BUNDLE_ARG_AD_TAG))

        // With neither an endpoint nor a coid, handleMenuItem answers false and starts nothing.
        assertFalse(solver.handleMenuItem(host(), MenuItem(text = "Empty")))
        assertNull(nextStarted())
    }
}
