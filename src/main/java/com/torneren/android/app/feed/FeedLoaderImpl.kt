package com.torneren.android.app.feed

import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.WeatherDataGetter
import com.elnefen.magnumapi.network.dewy.FullWeather
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.getOrNull
import com.elnefen.magnumapi.network.mapContents
import com.elnefen.magnumapi.network.model.data.FeedData
import com.torneren.android.app.application.Application
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.utils.CoroutineDispatcherProvider
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.ZipQueries
import com.torneren.android.app.utils.location.ActiveZipTracker
import com.torneren.android.app.widget.HTVWidgetProvider
import kotlinx.coroutines.withContext

data class FeedLoaderImpl(
    private val feedType: String?,
    private val dewyDataLoader: WeatherDataGetter,
    private val dispatchers: CoroutineDispatcherProvider
) : FeedLoader {
    override suspend fun loadFeed(args: Map<String, String>?): ApiResult<FeedAndWeatherData> = withContext(dispatchers.io) {
        // A null feed type fails at once, before any weather or feed request is made.
        val feed = feedType ?: return@withContext Failure(ApiException("feedLoader is null"))

        val (zip, nonDewyParams) = separateZipFromOtherArguments(args)

        val weather = dewyDataLoader
                .full(zip)
                .mapContents { it.data }

        // Widget jobs depend only on weather success, comparing the returned zip with the
        // tracker's current active zip.
        if (weather is Success) {
            setZipAsActiveAndNotifyWidgets(weather.data.zip)
        }

        val feedResponse = retrieveFeedData(feed, nonDewyParams)
        // Search history and the cached icon are written only when both the feed and weather calls
        // succeeded.
        if (feedResponse is Success && weather is Success) {
            putLocationInSearchHistory(weather.data)
        }

        // A weather failure never fails the result; the feed is still returned, with null weather.
        return@withContext feedResponse.mapContents {
            FeedAndWeatherData(it, weather.getOrNull())
        }
    }

    /**
     * We get the zip and the rest of the GET params separately.
     * The zip is only needed for the weather call and the rest is only needed for the feed call.
     * Also, the feed call is sent "dewy=false".
     */
    private fun separateZipFromOtherArguments(arguments: Map<String, String>?): Pair<String, Map<String, String>> {
        // Entries are copied into a new map, so removing zip and adding dewy never change the
        // caller's map.
        val nonDewyParams = hashMapOf<String, String>()
        arguments?.let { nonDewyParams.putAll(it) }

        // With args {zip=10001, page=2} this yields zip "10001" and params {page=2, dewy=false};
        // with no zip argument the tracker's active zip is used.
        val zip = nonDewyParams["zip"] ?: ActiveZipTracker.getActiveZip()
        nonDewyParams.remove("zip")
        nonDewyParams["dewy"] = "false"

        return Pair(zip, nonDewyParams)
    }

    private fun setZipAsActiveAndNotifyWidgets(zip: String?) {
        val context = Application.INSTANCE.context
        // The zip being viewed becomes the active zip. If the user has one or more active
        // widgets, we want to make them reflect that location. The jobs are only scheduled if
        // the zip differs from the current active zip.
        if (zip != ActiveZipTracker.getActiveZip()) {
            ActiveZipTracker.onUserManuallyInputtedZip(zip ?: return)
            if (HTVWidgetProvider.hasActiveWidgets()) HTVWidgetProvider.scheduleJobs(context)
        }
    }

    /**
     * The "saved" feed type is requested from the server as "customfeed".
     */
    private suspend fun retrieveFeedData(feed: String, extras: Map<String, String>): ApiResult<FeedData> = when (feed) {
        "saved" -> Api.getInstance().getFeed("customfeed", extras)
        else -> Api.getInstance().getFeed(feed, extras)
    }

    private fun putLocationInSearchHistory(weather: FullWeather.BodyResponse) {
        // also cache the weather icon for display in other views
        SharedPrefsUtils.setWeatherIconResId(ViewUtils.findWeatherIconInWeatherIconGroup(weather.current.icon_name))

        // City "Boston" and state "MA" give "Boston, MA"; only one present gives that one alone;
        // neither gives an empty title.
        val title = if (weather.city.isNotBlank() && weather.state.isNotBlank()) {
            weather.city + ", " + weather.state
        } else if (weather.city.isNotBlank()) {
            weather.city
        } else if (weather.state.isNotBlank()) {
            weather.state
        } else {
            ""
        }
        ZipQueries.instance.add(weather.zip, title)
    }
}
