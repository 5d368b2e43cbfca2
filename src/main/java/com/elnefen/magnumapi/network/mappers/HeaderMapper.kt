/*
 * Builds header data from a response: alerts are filtered by type and destination, converted by
 * NewsAlertMapper, and a severe-weather alert is appended when the constructor's weather reports
 * alerts. The result pairs the alert bar with that same weather object and the response's nowcast.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.android.hub.LOG_TAG
import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.ResponseData
import com.elnefen.magnumapi.network.dewy.SimpleWeather
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.model.content.AlertBarData
import com.elnefen.magnumapi.network.model.content.NewsAlert
import com.elnefen.magnumapi.network.model.data.HeaderAlertsData
import com.elnefen.magnumapi.network.model.type.ContentType

class HeaderMapper(private val simpleWeather: SimpleWeather?) : BaseMapper<ResponseData, HeaderAlertsData> {

    /**
     * The null entry admits alerts that have no destination.
     */
    private val allowedDestTypes = arrayOf(null, "detail", "closings", "weather")

    @Throws(ApiException::class)
    override fun map(source: ResponseData): HeaderAlertsData {
        val mapper = NewsAlertMapper()
        println("$LOG_TAG D: NewsAlert list coming from magnum: ${source.alertbar?.alerts?.joinToString(",") { it?.title.orEmpty() }}}")
        // An alert is kept if its type is link, whatever its dest, or if its dest is in
        // allowedDestTypes; for example, a non-link alert with dest "video" is dropped.
        val newsAlertList = source.alertbar?.alerts.makeSafe()
            .filter { it.type == ContentType.link || allowedDestTypes.contains(it.dest) }
            .map { mapper.map(it) }
        val filteredNewsAlertList = newsAlertList.appendSevereWeatherAlertIfAlertCountIsNotZero()
        println("$LOG_TAG D: NewsAlert list after processing: ${filteredNewsAlertList.joinToString(",") { it.title }}}")
        val alertbarData = AlertBarData(
            alerts = filteredNewsAlertList,
            reload = source.alertbar?.reload ?: 0,
        )
        return HeaderAlertsData(
            alertbar = alertbarData,
            weather = simpleWeather,
            nowcast = source.nowcast
        )
    }

    private fun List<NewsAlert>.appendSevereWeatherAlertIfAlertCountIsNotZero(): List<NewsAlert> {
        // With no weather object the count is 0 and the list comes back unchanged; a count of 3
        // appends one alert with count 3 at the end.
        val alertCount = simpleWeather?.alerts_count ?: 0
        return if (alertCount > 0) {
            val severeWeatherAlert = NewsAlert(
                title = "Severe Weather",
                dest = "weather",
                count = alertCount
            )
            this + severeWeatherAlert
        } else {
            this
        }
    }

}
