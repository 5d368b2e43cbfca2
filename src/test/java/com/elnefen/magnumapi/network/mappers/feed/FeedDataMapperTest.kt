/*
 * Runs feed JSON through FeedDataMapper with a fake WeatherDataGetter installed on ApiMappable, so
 * unit fields holding $dewy-simple or $dewy-full placeholders are filled from canned weather JSON.
 * The tests check which units survive mapping, how placeholders pick values by path, selector and
 * index, and how literal values are converted to their field types. ApiMappable's providers are
 * static, so each test sets them before mapping.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.WeatherDataGetter
import com.elnefen.magnumapi.network.dewy.FeedDataResponse
import com.elnefen.magnumapi.network.dewy.FullWeather
import com.elnefen.magnumapi.network.dewy.SimpleWeather
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.gson.AppGson
import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.data.AlertsData
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselUnit
import com.elnefen.magnumapi.network.model.unit.WeatherHomeUnit
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedDataMapperTest {

    /**
     * The canned zip "2134" differs from the active zip, so the assertions can tell which source a
     * field came from.
     */
    private val simpleWeather = JsonParser.parseString(
        """{"data": {"zip": "2134", "current": {"temp_f": 28, "icon_name": "snow"}}}"""
    ).asJsonObject

    /**
     * Day 0's night is a JSON null and day 1 carries a dow, so both index and selector paths can
     * be exercised.
     */
    private val fullWeather = JsonParser.parseString(
        """{"data": {"days": [{"night": null}, {"dow": "Thu", "day_text": "Sunny"}]}}"""
    ).asJsonObject

    private val weather = object : WeatherDataGetter {
        val zips = mutableListOf<String>()
        override fun setApiMode(apiMode: String) {}
        // Only simpleRaw records the zip it is asked for. The suspend methods return failures and
        // are not expected to be called.
        override fun simpleRaw(zipcode: String): JsonObject? = simpleWeather.also { zips += zipcode }
        override fun fullRaw(zipcode: String): JsonObject? = fullWeather
        override suspend fun simple(zipcode: String): ApiResult<SimpleWeather> = Failure(ApiException("unused"))
        override suspend fun full(zipcode: String): ApiResult<FullWeather.Response> = Failure(ApiException("unused"))
        override suspend fun getAlerts(zipcode: String): ApiResult<AlertsData> = Failure(ApiException("unused"))
    }

    @Test
    fun feedDropsUnknownAndUntypedUnitsFillsDewyPlaceholdersAndKeepsLiterals() {
        ApiMappable.activeZipProvider = { "02134" }
        ApiMappable.weatherDataGetter = weather
        val json = """
            {"type": "main", "title": "Home", "units": [
              {"type": "story", "media": {"coid": 1, "type": "article", "title": "Kept"}},
              {"type": "story", "media": {"coid": 2, "title": "No media type"}},
              {"type": "no_such_unit"},
              {"type": "weather_home", "zip": "${'$'}dewy-simple:zip",
               "temp": "${'$'}dewy-simple:current.temp_f", "icon": "${'$'}dewy-simple:current.icon_name",
               "conditions": "Flurries", "feels_like": "-7", "radar_url": "https://radar.example/loop.gif"}
            ]}
        """

        val feed = FeedDataMapper(null).map(AppGson.CUSTOM.fromJson(json, FeedDataResponse::class.java))

        // Of the four units only two remain: the story without a media type and the unit of
        // unknown type are dropped.
        assertEquals(2, feed.units.size)
        assertEquals(1, (feed.units[0] as StoryUnit).media?.coid)
        val weatherHome = feed.units[1] as WeatherHomeUnit
        // The zip is "02134", not the canned "2134" the placeholder points at, so this field does
        // not take the fetched value.
        assertEquals("02134", weatherHome.zip)
        assertEquals(28, weatherHome.temp)
        assertEquals(WeatherIconType.snow, weatherHome.icon)
        // feels_like "-7" becomes the Int -7, while the other literals stay strings.
        assertEquals(listOf("Flurries", -7, "https://radar.example/loop.gif"), listOf(weatherHome.conditions, weatherHome.feelsLike, weatherHome.radarUrl))
        // One fetch of simple weather serves all three placeholders, and it is made with the
        // active zip.
        assertEquals(listOf("02134"), weather.zips)
        // The feed JSON has no page, so 1 is what the mapper produces.
        assertEquals(1, feed.page)
    }

    @Test
    fun placeholdersOfANestedMappableAreFilledBySelectorOrIndexAndAJsonNullGivesNoText() {
        ApiMappable.activeZipProvider = { "02134" }
        ApiMappable.weatherDataGetter = weather
        val json = """
            {"type": "weather", "units": [{"type": "weather_extended_carousel", "text": {"days": [
              {"day": "Thu", "desc_day": "${'$'}dewy-full:days.{dow=Thu}.day_text", "desc_night": "${'$'}dewy-full:days.0.night"}
            ]}}]}
        """

        val feed = FeedDataMapper(null).map(AppGson.CUSTOM.fromJson(json, FeedDataResponse::class.java))

        // There is a single description: the dow selector fills the day text, and the night
        // placeholder that resolves to JSON null adds no entry.
        assertEquals(listOf("Sunny"), (feed.units.single() as WeatherExtendedCarouselUnit).textTab.map { it.description })
    }
}
