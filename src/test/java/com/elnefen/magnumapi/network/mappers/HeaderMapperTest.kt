/*
 * Maps a fixed five-alert bar with HeaderMapper under different weather inputs and checks which
 * alerts remain and whether a severe-weather alert is added. The article whose dest is webview is
 * dropped, while the link with the same dest is kept.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.magnumapi.network.dewy.ResponseData
import com.elnefen.magnumapi.network.dewy.SimpleWeather
import com.elnefen.magnumapi.network.gson.AppGson
import org.junit.Assert.assertEquals
import org.junit.Test

class HeaderMapperTest {

    private val header = AppGson.CUSTOM.fromJson("""
        {"alertbar": {"reload": 60, "alerts": [
          {"title": "Story", "dest": "detail", "type": "article"},
          {"title": "No dest", "type": "article"},
          {"title": "Elsewhere", "dest": "webview", "type": "article"},
          {"title": "Link elsewhere", "dest": "webview", "type": "link"},
          {"title": "Closings", "dest": "closings", "type": "article"}
        ]}}
    """, ResponseData::class.java)

    private fun weather(alertsCount: Int) = AppGson.CUSTOM.fromJson("""
        {"city": "Springfield", "state": "IL", "zip": "62701", "tz": "CST", "tz_long": "America/Chicago",
         "current": {"temp_f": 28, "icon_name": "snow"}, "alerts_count": $alertsCount}
    """, SimpleWeather::class.java)

    @Test
    fun keepsLinksAndKnownDestsAndAddsTheSevereWeatherAlertLast() {
        val alerts = HeaderMapper(weather(3)).map(header).alertbar.alerts

        // Four of the five header alerts remain in their original order, and the added weather
        // alert comes last.
        assertEquals(listOf("Story", "No dest", "Link elsewhere", "Closings", "Severe Weather"), alerts.map { it.title })
        // Its count is the weather's alerts_count of 3.
        assertEquals(3, alerts.last().count)
        assertEquals("weather", alerts.last().dest)
    }

    @Test
    fun noSevereWeatherAlertWithoutWeatherAlerts() {
        assertEquals(4, HeaderMapper(weather(0)).map(header).alertbar.alerts.size)
        // Four alerts remain both when the weather reports zero alerts and when there is no
        // weather at all.
        assertEquals(4, HeaderMapper(null).map(header).alertbar.alerts.size)
    }
}
