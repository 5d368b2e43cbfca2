/*
 * Runs as a plain JUnit test without Robolectric. Each test starts StandInServer from
 * ../stubs/server/data, sets up DewyApi in a fresh temporary folder and builds the API anew. It
 * then calls Api.getInstance() and unwraps the Success, or casts to Failure to check the exception
 * class. Redirection works by posting ApiConfigEvent on the default EventBus. The tests expect the
 * shared Api to act on that event at once, so a later call goes to the new host.
 */
package com.torneren.android.app.data.network

import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.ApiServiceImpl
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.dewy.DewyApi
import com.elnefen.magnumapi.network.exception.ApiConnException
import com.elnefen.magnumapi.network.exception.ApiNotFoundException
import com.elnefen.magnumapi.network.exception.ApiTimeoutException
import com.elnefen.magnumapi.network.model.content.Article
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.SectionUnit
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit
import com.elnefen.magnumapi.network.model.unit.WeatherHomeUnit
import com.torneren.android.app.data.local.ContentCache
import com.torneren.android.app.support.events.ApiConfigEvent
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.server.StandInServer

/**
 * The content API as Application.initApi joins it (DewyApi, ApiServiceImpl, ContentCache,
 * Api.init), pointed at the stand-in server; the active zip is fixed to 62701.
 */
class ApiTest {

    /**
     * Gives each test a fresh folder for DewyApi, deleted afterwards.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Started in setUp and stopped in tearDown, so no test sees another's server.
     */
    private lateinit var server: StandInServer
    private lateinit var apiService: ApiServiceImpl

    @Before
    fun setUp() {
        // Relative path, resolved against the directory the tests run from.
        server = StandInServer.start(File("../stubs/server/data"))
        DewyApi.init(tmp.newFolder("dewy"), "prod")
        // The lambda supplies the zip; the string is passed as is.
        apiService = ApiServiceImpl({ "62701" }, "android/14/34/5.6.36", DewyApi)
        // Scheme and host are given apart, the same split ApiConfigEvent uses to repoint the API.
        Api.init(apiService, ContentCache(20, 60_000), "http://", "127.0.0.1:${server.port}", "wsam")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * A Failure makes the cast throw, which fails the test.
     */
    private fun <T> ApiResult<T>.data(): T = (this as Success).data

    /** A local port nothing listens on. */
    private fun closedPort() = ServerSocket(0).use { it.localPort }

    @Test
    fun mainFeedHasItsUnitsAndTheActiveZipsWeather() = runBlocking {
        val feed = Api.getInstance().getFeed("main").data()

        // Units come in a fixed order: top story, the active zip's weather, then a section.
        assertEquals(1001, (feed.units[0] as TopStoryUnit).story?.coid)
        val weather = feed.units[1] as WeatherHomeUnit
        assertEquals("Springfield", weather.city)
        assertEquals(28, weather.temp)
        assertEquals(WeatherIconType.snow, weather.icon)
        assertEquals(1, weather.alerts)
        val section = feed.units[2] as SectionUnit
        // The section keeps the server's order, not coid order.
        assertEquals(listOf(1002, 1004, 1003), section.units?.map { (it as StoryUnit).media?.coid })
    }

    @Test
    fun contentByCoidIsServedFromTheCacheOnTheSecondCall() = runBlocking {
        val first = Api.getInstance().getContent<Article>(1001).data()
        assertEquals("City council approves new downtown bridge", first.headline)

        // The settings now point the app at a server that is not there: only the cache can answer.
        EventBus.getDefault().post(ApiConfigEvent("http://", "127.0.0.1:${closedPort()}", "wsam"))

        // The very object cached on the first call comes back; 1002 was never fetched, so nothing
        // can answer it and it fails.
        assertSame(first, Api.getInstance().getContent<Article>(1001).data())
        assertTrue(Api.getInstance().getContent<Content>(1002) is Failure)
    }

    @Test
    fun authorAndTheirStoriesNewestFirst() = runBlocking {
        val uuid = "a1b2c3d4-0000-4000-8000-000000000001"

        assertEquals("Jane Doe", Api.getInstance().getAuthor(uuid).data().name)
        // Stories come back newest first, 1001 before 1003.
        assertEquals(listOf(1001, 1003), Api.getInstance().getStories(uuid).data().units.map { it.media?.coid })
    }

    @Test
    fun searchHitsArePagedNewestFirst() = runBlocking {
        val hits = Api.getInstance().getSearchHits("bridge", 1).data()

        assertEquals(3, hits.total)
        // total counts every hit, while page 1 holds only two of the three.
        assertEquals(listOf(1001, 1004), hits.hits.map { it.coid })
    }

    @Test
    fun closingsOfAZip() = runBlocking {
        val closings = Api.getInstance().getClosings("62629").data()

        assertEquals(listOf("Ball-Chatham Schools"), closings.closings.flatMap { it.institutions }.map { it.name })
        // single() also checks there is exactly one group.
        assertEquals('B', closings.closings.single().letter)
        assertEquals("1 closings near 62629", closings.searchMessage)
    }

    @Test
    fun headerCarriesTheAlertsTheWeatherAndASevereWeatherAlert() = runBlocking {
        val header = Api.getInstance().getHeader().data()

        // The header adds the severe weather alert after its own two alerts; the widget data below
        // has only those two.
        assertEquals(listOf("Breaking News", "Weather Alert", "Severe Weather"), header.alertbar.alerts.map { it.title })
        assertEquals("Springfield", header.weather?.city)
        assertEquals(1004, header.nowcast?.coid)
    }

    @Test
    fun appConfig() = runBlocking {
        val config = Api.getInstance().getAppConfig().data()

        assertEquals("Channel 7 News", config.name)
        // The served default zip matches the 62701 the service sends.
        assertEquals("62701", config.default_zipcode)
    }

    @Test
    fun widgetDataHasTheTopStoryAndTheHeadersAlerts() = runBlocking {
        val widget = Api.getInstance().getWidgetData().data()

        // The station given to Api.init comes back in the widget data.
        assertEquals("wsam", widget.station)
        assertEquals(1001, widget.top_story?.story?.coid)
        assertEquals(listOf("Breaking News", "Weather Alert"), widget.alerts?.alerts?.map { it.title })
    }

    @Test
    fun frequencyMainAndSearch() = runBlocking {
        // Frequency calls go straight to ApiServiceImpl, not through Api.
        val main = apiService.getFrequencyMain().data()
        assertEquals("stream-asset-0001", main.primary_stream.google_dai_asset_id_apps)
        assertEquals(listOf("News 7 at 6", "Weather Now"), main.schedule.map { it.title })

        val found = apiService.getFrequencySearch("storm", 1).data()
        assertEquals(2, found.total)
        assertEquals(listOf("https://video.news7.example/1004/master.m3u8"), found.videos.map { it.media_url })
    }

    @Test
    fun unknownCoidIsANotFoundFailure() = runBlocking {
        val result = Api.getInstance().getContent<Content>(9999)

        // A coid the server does not know maps to ApiNotFoundException.
        assertTrue((result as Failure).error is ApiNotFoundException)
    }

    @Test
    fun refusedConnectionIsAConnectionFailure() = runBlocking {
        // Nothing listens on that port, so the connection is refused.
        EventBus.getDefault().post(ApiConfigEvent("http://", "127.0.0.1:${closedPort()}", "wsam"))

        assertTrue((Api.getInstance().getAppConfig() as Failure).error is ApiConnException)
    }

    @Test
    fun serverThatNeverAnswersIsATimeoutFailure() = runBlocking {
        // Accepts the connection and never answers: the client's read timeout (10 s) runs out.
        ServerSocket(0).use { silent ->
            EventBus.getDefault().post(ApiConfigEvent("http://", "127.0.0.1:${silent.localPort}", "wsam"))

            // use keeps the socket open until the assertion has run, so the connection is accepted
            // but never answered.
            assertTrue((Api.getInstance().getAppConfig() as Failure).error is ApiTimeoutException)
        }
    }
}
