package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test

class StandInServerTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(File("../stubs/server/data"))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun get(url: String): Pair<Int, JsonObject> {
        val connection = URL(url).openConnection() as HttpURLConnection
        val code = connection.responseCode
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        return code to stream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    @Test
    fun searchPagesTheMatchesNewestFirst() {
        val (_, first) = get("${server.url}api/v1/wsam/search?q=bridge&page=1&types=")
        val (_, second) = get("${server.url}api/v1/wsam/search?q=bridge&page=2&types=")
        val data = first.getAsJsonObject("data")
        assertEquals(3, data.get("total").asInt)
        assertEquals(listOf(1001, 1004), data.getAsJsonArray("hits").map { it.asJsonObject.get("coid").asInt })
        assertEquals(listOf(1003), second.getAsJsonObject("data").getAsJsonArray("hits").map { it.asJsonObject.get("coid").asInt })
    }

    @Test
    fun unknownCoidIsNotFound() {
        val (code, body) = get("${server.url}api/v1/wsam/content/9999")
        assertEquals(404, code)
        assertEquals(false, body.getAsJsonObject("head").get("success").asBoolean)
    }

    /** Runs when the build wires the hosts file, keystore and truststore (surefire argLine). */
    @Test
    fun fixedWeatherHostAnswersOverHttps() {
        assumeTrue(System.getProperty("standin.keystore") != null)
        val (code, body) = get("https://weather.example/api/v1/simple/62701")
        assertEquals(200, code)
        assertEquals(1, body.getAsJsonObject("data").get("alerts_count").asInt)
    }
}
