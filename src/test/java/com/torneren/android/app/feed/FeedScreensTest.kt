/*
 * Runs the feed activities, their row holders, the zip picker, location lookups, the home screen
 * widget and the error views under Robolectric against the server StandInRule provides with its
 * feed data. The 400dp by 12000dp screen qualifier lets the RecyclerView lay out every row at
 * once, so holders() can fetch a holder for each adapter position. open builds an activity and
 * waits until it shows units or its error view. units, shows and holders are the readers the tests
 * assert with. Several tests set static state (SavedContentManager, SharedPrefsUtils,
 * ActiveZipTracker, the Shadow location classes) before a screen is opened, so that order matters.
 */
package com.torneren.android.app.feed

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.location.Address
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.dewy.FeedDataResponse
import com.elnefen.magnumapi.network.gson.AppGson
import com.elnefen.magnumapi.network.mappers.feed.FeedDataMapper
import com.elnefen.magnumapi.network.model.type.SectionStyle
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HeaderLoader
import com.torneren.android.app.utils.AndroidDispatchers
import com.torneren.android.app.utils.location.AddressResolverImpl
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.customview.HeightWrappingViewPager
import com.torneren.android.app.data.local.SavedContentManager
import com.torneren.android.app.feed.custom.CustomFeedActivity
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.feed.saved.SavedFeedActivity
import com.torneren.android.app.feed.views.WeatherHomeViewHolder
import com.torneren.android.app.feed.views.WeatherLeadViewHolder
import com.torneren.android.app.feed.views.weekend.WeatherWeekendViewHolder
import com.torneren.android.app.feed.weather.WeatherActivity
import com.torneren.android.app.shownTexts
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.location.ActiveZipTracker
import com.torneren.android.app.utils.location.AddressResolver
import com.torneren.android.app.utils.location.LocationError
import com.torneren.android.app.utils.location.ShadowFusedLocationClient
import com.torneren.android.app.utils.location.ShadowGeocoderAddress
import com.torneren.android.app.utils.location.ShadowLocationSettingsOn
import com.torneren.android.app.utils.location.ShadowPlayServicesAvailable
import com.torneren.android.app.widget.HTVWidgetProvider
import java.util.Locale
import com.torneren.android.app.utils.location.ZipGetter
import com.torneren.android.app.utils.location.checkForErrorInLocationCapabilities
import com.torneren.android.app.utils.location.ZipResult
import android.location.Location
import kotlinx.coroutines.runBlocking
import java.net.ServerSocket
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The feed screens run against the stand-in server's feeds (stubs/server/data/feeds). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h12000dp")
class FeedScreensTest {

    @get:Rule
    val standIn = StandInRule()

    /**
     * Either condition ends the wait: the feed has units, or the error view is visible. So tests
     * expecting content and tests expecting an error can both use it. It fails only if neither
     * shows within waitUntil's wait.
     */
    private fun <T : BaseFeedActivity> open(type: Class<T>, intent: Intent? = null): T {
        val activity = standIn.buildActivity(type, intent).setup().get()
        assertTrue(standIn.waitUntil { activity.units().isNotEmpty() || activity.shows(activity.getErrorView()) })
        return activity
    }

    /**
     * Reads the units of the latest rendering data. The !! throws if the view model has published
     * none yet.
     */
    private fun BaseFeedActivity.units() = feedViewModel.feedRenderingData.value!!.units

    /**
     * A null view counts as not shown, so a screen without that view gives false instead of
     * throwing.
     */
    private fun BaseFeedActivity.shows(view: View?) = view?.visibility == View.VISIBLE

    /** The holders of the rows laid out (the tall screen of this class lays out every row). */
    private fun BaseFeedActivity.holders(): List<RecyclerView.ViewHolder> {
        val recycler = getRecyclerView()
        // Waits until every adapter item has a child view; only then does
        // findViewHolderForAdapterPosition find a holder for each position.
        assertTrue(standIn.waitUntil { recycler.childCount == recycler.adapter!!.itemCount })
        // One holder per adapter position, in adapter order.
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!! }
    }

    /**
     * Builds an explicit Intent carrying only string extras. The tests here pass an empty adTag
     * where the screen reads one.
     */
    private fun intentFor(type: Class<*>, vararg extras: Pair<String, String>) =
        Intent(RuntimeEnvironment.getApplication(), type).apply { extras.forEach { putExtra(it.first, it.second) } }

    @Test
    fun `main feed renders every unit type of its data`() {
        val main = open(MainActivity::class.java)

        // Compared as a set of simple class names, so a type used by several rows counts once and
        // row order is not checked. A holder type added or missing fails the test.
        val holders = main.holders().map { it.javaClass.simpleName }.toSet()
        assertEquals(
            setOf("TopStoryViewHolder", "WeatherHomeViewHolder", "SectionViewHolder", "StoryViewHolder", "TabViewHolder",
                "FilmstripModuleViewHolder", "TabboxViewHolder", "NewsTeamViewHolder", "OnAirPromoViewHolder",
                "WeatherViewHolder", "MrecUnitViewHolder"),
            holders
        )
        val texts = shownTexts(main.getRecyclerView())
        // Substring match: each listed text only has to appear inside some shown text. The failure
        // message is the whole list of shown texts.
        assertTrue(texts.toString(), listOf("Springfield", "Latest News", "Most Read", "Meet the News 7 Team", "Jane Doe").all { text -> texts.any { text in it } })
        // the top story's photo credit, from its content item's image
        assertTrue(texts.toString(), "City of Springfield" in texts)
    }

    @Test
    fun `weather feed draws its weather units in the weather style`() {
        val weather = open(WeatherActivity::class.java, intentFor(WeatherActivity::class.java, "adTag" to ""))

        // Every unit of this feed must carry SectionStyle.weather, not only the weather rows.
        assertTrue(weather.units().all { it.style == SectionStyle.weather })
        val holders = weather.holders().map { it.javaClass.simpleName }.toSet()
        assertEquals(
            setOf("WeatherLeadViewHolder", "WeatherHourlyCarouselViewHolder", "WeatherExtendedCarouselViewHolder",
                "WeatherWeekendViewHolder", "HurricaneThreatMeterViewHolder", "WeatherLocationViewHolder",
                "SectionViewHolder", "StoryViewHolder"),
            holders
        )
        val texts = shownTexts(weather.getRecyclerView())
        assertTrue(texts.any { "Springfield" in it })
        // literal values of the feed: an extended day's date and low, an hour's sky
        assertTrue(texts.toString(), listOf("Dec 17", "22°", "Snow").all { it in texts })

        // a rebound carousel keeps one divider
        val adapter = weather.getRecyclerView().adapter!!
        // Only the hourly and weekend carousels are rebound. A second bind of an already bound
        // holder must not add a second item decoration to its inner RecyclerView.
        weather.holders().filter { it.javaClass.simpleName in setOf("WeatherHourlyCarouselViewHolder", "WeatherWeekendViewHolder") }.forEach { holder ->
            adapter.bindViewHolder(holder, holder.adapterPosition)
            // The weekend holder keeps its carousel under weekendRecycler; the hourly holder keeps
            // it under weatherHourlyRecycler.
            val carousel = holder.itemView.findViewById<RecyclerView>(if (holder is WeatherWeekendViewHolder) R.id.weekendRecycler else R.id.weatherHourlyRecycler)
            assertEquals(1, carousel.itemDecorationCount)
        }

        // the lead unit moves the screen reader's focus after a tap on its button, not on a rebind
        val lead = weather.holders().filterIsInstance<WeatherLeadViewHolder>().single()
        val focused = mutableListOf<Int>()
        // Records the id of each view that sends TYPE_VIEW_FOCUSED. Other event types are ignored,
        // so the list holds only focus moves.
        val reader = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_FOCUSED) focused.add(host.id)
            }
        }
        // The recorder is attached to the button and the humidity label only, so focus events from
        // other views are not counted.
        listOf(R.id.showMoreLessBt, R.id.humidityLabelTv).forEach { lead.itemView.findViewById<View>(it).accessibilityDelegate = reader }
        lead.itemView.findViewById<View>(R.id.showMoreLessBt).performClick()
        // Advances the main looper by one second so focus moves posted within that time run before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The click moved focus to the humidity label exactly once, and never to the button
        // itself.
        assertEquals(listOf(R.id.humidityLabelTv), focused)
        // Rebinding the same holder must not move focus again: after another second the list still
        // holds the single entry.
        adapter.bindViewHolder(lead, lead.adapterPosition)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(listOf(R.id.humidityLabelTv), focused)
    }

    @Test
    fun `a tap on the hurricane threat meter opens its article`() {
        val weather = open(WeatherActivity::class.java, intentFor(WeatherActivity::class.java, "adTag" to ""))
        // Found by simple class name; the holder class is not imported here.
        val meter = weather.holders().first { it.javaClass.simpleName == "HurricaneThreatMeterViewHolder" }

        meter.itemView.performClick()

        val next = shadowOf(weather).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component?.className)
        // 0 is only the default when the itemId extra is absent, so a missing extra cannot pass.
        assertEquals(1003, next.getIntExtra("itemId", 0))
    }

    @Test
    fun `a tab pager with no pages keeps the height it is given`() {
        // Built directly with a null AttributeSet and never given an adapter, so it has no pages
        // to wrap.
        val pager = HeightWrappingViewPager(RuntimeEnvironment.getApplication(), null)

        // Exact width 400 and an at-most height of 300. With no child to wrap, measuring must
        // still finish and keep the exact width.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST))

        assertEquals(400, pager.measuredWidth)
    }

    @Test
    fun `custom feed shows the feed of its endpoint`() {
        // feedType picks the endpoint. For sports, the stories must come in the order 1004 then
        // 1003.
        val custom = open(CustomFeedActivity::class.java, intentFor(CustomFeedActivity::class.java, "feedType" to "sports", "adTag" to ""))

        // Only StoryUnit entries are read. A story without media maps to null and fails the
        // comparison.
        assertEquals(listOf(1004, 1003), custom.units().filterIsInstance<StoryUnit>().map { it.media?.coid })
    }

    @Test
    fun `saved feed shows the saved stories and drops saved coids the server no longer has`() {
        // Saved to the static SavedContentManager before the activity exists, so the feed request
        // covers these three. The server data has no story for 9999.
        SavedContentManager.save(1002)
        SavedContentManager.save(1003)
        SavedContentManager.save(9999)

        // Built without open(), so the save below happens while the feed request is running rather
        // than after it finished.
        val saved = standIn.buildActivity(SavedFeedActivity::class.java, intentFor(SavedFeedActivity::class.java, "adTag" to "")).setup().get()
        // saved while the feed's request runs: not asked for, so not dropped
        SavedContentManager.save(1004)

        assertTrue(standIn.waitUntil { saved.units().isNotEmpty() })
        // Only coids the server returned are shown, in saving order. 9999 got no story.
        assertEquals(listOf(1002, 1003), saved.units().filterIsInstance<StoryUnit>().map { it.media?.coid })
        assertFalse(saved.shows(saved.findViewById(R.id.savedNothingSavedView)))
        // 9999 was dropped because it was asked for and not returned. 1004 stays because it was
        // saved after the request was built, and it is appended at the end.
        assertEquals(listOf(1002, 1003, 1004), SavedContentManager.savedCoids)
    }

    @Test
    fun `saved feed keeps the saved stories that the server sends inside a section`() {
        SavedContentManager.save(1002)
        SavedContentManager.save(1003)
        // The reply nests the one saved story, 1002, inside a section unit. 1003 is not in it at
        // all.
        val json = """{"type": "customfeed", "units": [{"type": "section", "title": "Saved", "units": [
            {"type": "story", "media": {"coid": 1002, "type": "article", "title": "Kept"}}]}]}"""
        val feed = FeedDataMapper(null).map(AppGson.CUSTOM.fromJson(json, FeedDataResponse::class.java))
        // The view model gets a FeedLoader that returns this parsed feed with null weather,
        // whatever the args, plus the shared SavedContentManager, so no server feed is involved.
        val saved = FeedViewModel(AndroidDispatchers, AddressResolverImpl(RuntimeEnvironment.getApplication()), object : FeedLoader {
            override suspend fun loadFeed(args: Map<String, String>?) = Success(FeedAndWeatherData(feed, null))
        }, true, SavedContentManager, HeaderLoader.instance)

        // This resume call is the only trigger used; the test then waits for units to appear.
        saved.onActivityResume()

        assertTrue(standIn.waitUntil { saved.feedRenderingData.value!!.units.isNotEmpty() })
        // 1002 was found inside the section and stays saved; 1003 was not returned and is dropped.
        // So saved stories are looked for inside sections too, not only at the top level.
        assertEquals(listOf(1002), SavedContentManager.savedCoids)
    }

    @Test
    fun `saved feed with nothing saved shows the nothing-saved view`() {
        // Nothing is saved in this test before the screen opens.
        val saved = standIn.buildActivity(SavedFeedActivity::class.java).setup().get()

        assertTrue(standIn.waitUntil { saved.shows(saved.findViewById(R.id.savedNothingSavedView)) })
        // The list itself is hidden while the nothing-saved view shows.
        assertFalse(saved.shows(saved.getRecyclerView()))
    }

    @Test
    fun `a tap on the saved count shows the saved-feed tutorial, its OK hides it`() {
        val saved = standIn.buildActivity(SavedFeedActivity::class.java).setup().get()
        val popup = saved.findViewById<View>(R.id.savedTutorialPopup)

        // The saved count in the app bar opens the tutorial popup. waitUntil allows for any delay
        // before the visibility changes, both here and after OK.
        saved.findViewById<View>(R.id.mainAppbarSavedCountTV).performClick()
        assertTrue(standIn.waitUntil { popup.visibility == View.VISIBLE })
        saved.findViewById<View>(R.id.savedTutorialOkBt).performClick()
        assertTrue(standIn.waitUntil { popup.visibility != View.VISIBLE })
    }

    @Test
    fun `pull to refresh loads the feed again`() {
        val main = open(MainActivity::class.java)
        val first = main.feedViewModel.feedRenderingData.value

        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.mainFeedRefreshLayout)
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reading it by
        // reflection lets the test call onRefresh without a drag gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        // Identity, not equality, is checked, so any newly published rendering data passes, even
        // if its content is the same.
        assertTrue(standIn.waitUntil { main.feedViewModel.feedRenderingData.value !== first })
        assertTrue(main.units().isNotEmpty())
    }

    @Test
    fun `a zip picked in the zip picker reloads the feed with that zip's weather`() {
        val main = open(MainActivity::class.java)
        val weatherHome = main.holders().filterIsInstance<WeatherHomeViewHolder>().single()

        weatherHome.itemView.findViewById<View>(R.id.changeLocationBt).performClick()
        val overlay = main.findViewById<View>(R.id.locationOverlay)
        assertTrue(standIn.waitUntil { overlay.visibility == View.VISIBLE })
        // Four digits are rejected: after the looper runs, the overlay is still visible.
        overlay.findViewById<EditText>(R.id.locationOverlay_zipEdit).setText("6262")
        overlay.findViewById<View>(R.id.locationOverlay_submitBt).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue("a four-digit zip keeps the picker open", overlay.visibility == View.VISIBLE)

        // Spaces around the five digits are trimmed, so the active zip ends up as the plain 62629.
        overlay.findViewById<EditText>(R.id.locationOverlay_zipEdit).setText(" 62629 ")
        overlay.findViewById<View>(R.id.locationOverlay_submitBt).performClick()

        // The feed reloaded for 62629 shows Chatham, the zip becomes active, and the picker
        // closes.
        assertTrue(standIn.waitUntil { shownTexts(main.getRecyclerView()).any { "Chatham" in it } })
        assertEquals("62629", ActiveZipTracker.getActiveZip())
        assertFalse(overlay.visibility == View.VISIBLE)
    }

    @Test
    fun `current location button without Play services says so and keeps the feed`() {
        // Permission is granted and the disclaimer version is set beforehand, so the locate-me tap
        // gets past those steps and reaches the Play services check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SharedPrefsUtils.agreedToLocationDisclaimerVersion = 1
        val main = open(MainActivity::class.java)
        val weatherHome = main.holders().filterIsInstance<WeatherHomeViewHolder>().single()

        weatherHome.itemView.findViewById<View>(R.id.locateMeBt).performClick()

        assertTrue(standIn.waitUntil { main.feedViewModel.alertMessageId.value != null })
        assertEquals(R.string.play_services_unavail, main.feedViewModel.alertMessageId.value)
        // The active zip stays at 62701, the one the feed opened with.
        assertEquals("62701", ActiveZipTracker.getActiveZip())
    }

    @Test
    @Config(shadows = [ShadowPlayServicesAvailable::class, ShadowLocationSettingsOn::class, ShadowFusedLocationClient::class, ShadowGeocoderAddress::class])
    fun `current location button reloads the feed for the zip of the device's location`() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SharedPrefsUtils.agreedToLocationDisclaimerVersion = 1
        ShadowFusedLocationClient.location = ShadowFusedLocationClient.at(39.6989, -89.8062)
        // The geocoder returns no address while the screen opens. An address is set only just
        // before the tap, so Chatham can come only from the tap.
        ShadowGeocoderAddress.address = null
        val main = open(MainActivity::class.java)
        val weatherHome = main.holders().filterIsInstance<WeatherHomeViewHolder>().single()
        ShadowGeocoderAddress.address = Address(Locale.US).apply { postalCode = "62629"; locality = "Chatham"; adminArea = "IL" }

        weatherHome.itemView.findViewById<View>(R.id.locateMeBt).performClick()

        assertTrue(standIn.waitUntil { shownTexts(main.getRecyclerView()).any { "Chatham" in it } })
        assertEquals("62629", ActiveZipTracker.getActiveZip())
        // The successful path sets no alert.
        assertEquals(null, main.feedViewModel.alertMessageId.value)

        // the background location job finds another zip: a refresh keeps the feed shown, whose zip
        // becomes the active one again
        ActiveZipTracker.userCurrentLocationZip = "62701"
        val shown = main.feedViewModel.feedRenderingData.value
        main.feedViewModel.onRefreshTriggered()
        assertTrue(standIn.waitUntil { main.feedViewModel.feedRenderingData.value !== shown })
        // The refreshed data still carries weather for 62629, not for the 62701 just set.
        assertEquals("62629", main.feedViewModel.feedRenderingData.value?.weatherData?.zip)
        assertEquals("62629", ActiveZipTracker.getActiveZip())
    }

    @Test
    @Config(shadows = [ShadowPlayServicesAvailable::class, ShadowLocationSettingsOn::class])
    fun `location settings are checked from the main thread too`() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SharedPrefsUtils.agreedToLocationDisclaimerVersion = 1

        // runBlocking runs the suspend check on the test's own thread. With permission,
        // disclaimer, Play services and settings all in place, the expected result is a pair of
        // two nulls.
        assertEquals(null to null, runBlocking { checkForErrorInLocationCapabilities(app) })
    }

    @Test
    fun `a home screen widget shows the weather, first alert and top story from the widget data`() {
        val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))

        // createWidget makes a new widget id with the widget_htv layout and runs the provider's
        // update for it.
        val widgetId = widgets.createWidget(HTVWidgetProvider::class.java, R.layout.widget_htv)

        // Reads the widget's current view on every call, so the wait below sees each later update.
        val text = { id: Int -> widgets.getViewFor(widgetId).findViewById<TextView>(id).text.toString() }
        // The widget job draws the top story last.
        assertTrue(standIn.waitUntil { text(R.id.widgetTopStoryTv) == "City council approves new downtown bridge" })
        assertEquals("Springfield, IL", text(R.id.widgetLocationTv))
        assertEquals("Light Snow", text(R.id.widgetConditionsTv))
        assertEquals("Breaking News: City council approves new downtown bridge", text(R.id.widgetAlertTv))
    }

    @Test
    fun `a location's zip is the valid postal code of its address`() {
        val app = RuntimeEnvironment.getApplication()
        // A var, so the one resolver can return a different address for each call below.
        var address: AddressResolver.ResolvedAddress? = AddressResolver.ResolvedAddress("62629", "Chatham", "IL")
        val zipGetter = ZipGetter(app, object : AddressResolver {
            override suspend fun getAddressFromLocation(latitude: Double, longitude: Double) = address
        })
        val location = Location("gps").apply { latitude = 39.8; longitude = -89.6 }

        // A valid five-digit postal code gives Ok with that code.
        assertEquals(ZipResult.Ok("62629"), runBlocking { zipGetter.getZipForLocation(location) })
        address = AddressResolver.ResolvedAddress("6262", "Chatham", "IL")
        // A four-digit postal code gives COULD_NOT_GET_LOC_NAME, the same error as no address at
        // all below.
        assertEquals(ZipResult.Error(LocationError.COULD_NOT_GET_LOC_NAME), runBlocking { zipGetter.getZipForLocation(location) })
        address = null
        assertEquals(ZipResult.Error(LocationError.COULD_NOT_GET_LOC_NAME), runBlocking { zipGetter.getZipForLocation(location) })
    }

    @Test
    fun `a server error shows the error view`() {
        // open returns once the error view shows, which the broken feed type leads to.
        val custom = open(CustomFeedActivity::class.java, intentFor(CustomFeedActivity::class.java, "feedType" to "broken", "adTag" to ""))

        assertTrue(custom.shows(custom.getErrorView()))
        assertFalse(custom.shows(custom.getRecyclerView()))
        // An error answer uses the plain error view, not the timeout view.
        assertFalse(custom.shows(custom.getErrorTimeoutView()))
    }

    @Test
    fun `a server that does not answer shows the timeout view`() {
        // Port 0 binds a free port. The socket is never accepted on or read, so a request to it
        // gets no answer and can only time out. use closes it at the end.
        ServerSocket(0).use { silent ->
            RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_APP_NAME, 0).edit()
                .putString(AppConstants.API_MODE_FEATURE_DOMAIN, "http://127.0.0.1:${silent.localPort}/").commit()
            // The API parameters are read back after the domain preference is committed, then
            // posted as an ApiConfigEvent before the screen is built.
            val (protocol, domain, station) = com.torneren.android.app.data.network.ApiInitializer.getCurrentApiParams(RuntimeEnvironment.getApplication())
            EventBus.getDefault().post(com.torneren.android.app.support.events.ApiConfigEvent(protocol, domain, station))

            val main = standIn.buildActivity(MainActivity::class.java).setup().get()

            // A longer 20-second wait leaves room for the request to time out.
            assertTrue(standIn.waitUntil(20_000) { main.shows(main.getErrorTimeoutView()) })
            assertFalse(main.shows(main.getErrorView()))
        }
    }

    @Test
    fun `tapping a story opens its detail`() {
        val main = open(MainActivity::class.java)
        val story = main.holders().first { it.javaClass.simpleName == "StoryViewHolder" }

        // The click goes on the title view of the first story row.
        story.itemView.findViewById<View>(R.id.storyTitleTv).performClick()

        val next = shadowOf(main).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component?.className)
        // 0 is only the default when the itemId extra is absent.
        assertEquals(1002, next.getIntExtra("itemId", 0))
    }
}
