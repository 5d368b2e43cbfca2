package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.exception.DewyApiException
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.server.StandInServer

/** DewyApi as Application.initApi sets it up, against the stand-in at the fixed weather host. */
class DewyApiTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(File("../stubs/server/data"))
        // The TemporaryFolder rule gives each test its own new folder and deletes it afterwards,
        // so nothing DewyApi keeps there carries over.
        DewyApi.init(tmp.newFolder("dewy"), "prod")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun <T> ApiResult<T>.data(): T = (this as Success).data

    @Test
    fun simpleWeatherOfAZip() = runBlocking {
        val weather = DewyApi.simple("62701").data()

        assertEquals("Springfield", weather.city)
        assertEquals(28, weather.current.temp_f)
        assertEquals(WeatherIconType.snow, weather.current.icon_name)
        assertEquals(1, weather.alerts_count)
    }

    @Test
    fun fullWeatherOfAZip() = runBlocking {
        // full wraps its payload once more: .data() yields the response, and .data the weather
        // inside it.
        val weather = DewyApi.full("62629").data().data

        assertEquals(WeatherIconType.cloudy, weather.current.icon_name)
        // Three daily entries are expected, compared in order by their high temperatures.
        assertEquals(listOf(32, 28, 34), weather.daily.map { it.high_f })
        assertEquals("7:13 AM", weather.sunrise)
        assertEquals(3, weather.hourly.size)
    }

    @Test
    fun weatherAlertsOfAZip() = runBlocking {
        val alerts = DewyApi.getAlerts("62701").data()

        assertEquals(listOf("Winter Storm Warning"), alerts.alerts?.map { it.type })
    }

    @Test
    fun unknownZipIsADewyFailureWithTheResponseCode() = runBlocking {
        // For this zip the server answers 404, and DewyApi returns it as a Failure rather than
        // throwing.
        val error = (DewyApi.simple("99999") as Failure).error

        assertTrue(error is DewyApiException)
        assertEquals("Failed to get Dewy data: Response Code 404", error.message)
    }
}
