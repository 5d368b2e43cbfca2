/*
 * Fetches raw responses from RemoteDataSource, turns each into a domain model with a matching
 * mapper inside mapContents, and prints the stack trace of a Failure before returning it. Feed and
 * header requests also fetch weather for the active zip at the same time and pass it to their
 * mappers. The constructor writes the zip provider and weather getter into ApiMappable's shared
 * state. baseUrl must be assigned before any request, because the lazily created data source reads
 * it on first use.
 */
package com.elnefen.magnumapi.network

import com.elnefen.magnumapi.network.dewy.DewyApi
import com.elnefen.magnumapi.network.dewy.SimpleWeather
import com.elnefen.magnumapi.network.exception.ApiParseException
import com.elnefen.magnumapi.network.magnum.RemoteDataSource
import com.elnefen.magnumapi.network.mappers.ClosingsDataMapper
import com.elnefen.magnumapi.network.mappers.ContentMapper
import com.elnefen.magnumapi.network.mappers.HeaderMapper
import com.elnefen.magnumapi.network.mappers.SearchHitsDataMapper
import com.elnefen.magnumapi.network.mappers.StoriesDataMapper
import com.elnefen.magnumapi.network.mappers.WidgetDataMapper
import com.elnefen.magnumapi.network.mappers.feed.FeedDataMapper
import com.elnefen.magnumapi.network.mappers.frequency.FrequencyMainDataMapper
import com.elnefen.magnumapi.network.mappers.frequency.SearchFrequencyDataMapper
import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.elnefen.magnumapi.network.model.content.Author
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.data.HeaderAlertsData
import com.elnefen.magnumapi.network.model.data.SearchHitsData
import com.elnefen.magnumapi.network.model.data.WidgetData
import com.elnefen.magnumapi.network.model.frequency.FrequencyData
import com.elnefen.magnumapi.network.model.frequency.SearchFrequencyData

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class ApiServiceImpl(
    override val activeZipProvider: () -> String,
    private val platformCodeHeader: String,
    private var weatherDataGetter: WeatherDataGetter = DewyApi
) : ApiService {
    /**
     * Stays null until baseUrl is first assigned; reading baseUrl before then throws
     * NullPointerException through the !! in the getter.
     */
    private var _baseUrl: String? = null
    override var baseUrl: String
        get() = _baseUrl!!
        set(value) {
            // Has to be stored before the next line: the first access to remoteDataSource runs its
            // lazy initializer, which reads baseUrl, and with this field still null that read
            // would throw.
            _baseUrl = value
            remoteDataSource.baseUrl = value
        }

    /**
     * Built on first access with the base url current at that moment; later url changes reach it
     * only through the baseUrl setter.
     */
    private val remoteDataSource by lazy { RemoteDataSource(baseUrl, platformCodeHeader) }

    init {
        // These are global assignments, so constructing a second instance replaces the values seen
        // by every ApiMappable user.
        ApiMappable.activeZipProvider = activeZipProvider
        ApiMappable.weatherDataGetter = weatherDataGetter
    }

    override suspend fun getFeed(
        type: String,
        params: Map<String, String>?
    ) = coroutineScope {
        // Started before the feed request so the two network calls run in parallel; coroutineScope
        // returns only after both finish and cancels the other if one throws.
        val weatherCall = async { getWeatherInfo() }

        // Custom and saved feeds are fetched by their content ids
        val remoteResult = if (type == CUSTOM_FEED || type == SAVED) {
            // If params is null or has no "coids" key, null is passed to getCustomFeed.
            async { remoteDataSource.getCustomFeed(params?.get("coids")) }
        } else {
            async { remoteDataSource.getFeed(type) }
        }

        val weatherInfo = weatherCall.await()

        // Null when the weather lookup failed; FeedDataMapper then receives null and the feed is
        // still mapped.
        val tzLong = weatherInfo?.tz_long
        val feedDataResult = remoteResult.await().mapContents {
            FeedDataMapper(tzLong).map(it)
        }

        logIfIsFailure(feedDataResult)
        feedDataResult
    }

    /**
     * Only logs; the caller still returns the same result object.
     */
    private fun logIfIsFailure(result: ApiResult<*>) {
        if (result is Failure)
            result.error.printStackTrace()
    }

    override suspend fun getContent(coid: Int): ApiResult<Content> {
        val result = remoteDataSource.getContent(coid).mapContents {
            ContentMapper.map(it)
        }
        logIfIsFailure(result)

        return result
    }

    override suspend fun getAuthor(uuid: String): ApiResult<Author> {
        remoteDataSource.getAuthor(uuid).mapContents {
            // Content that is not an Author becomes a Failure.
            ContentMapper.map(it) as? Author ?: throw ApiParseException("content is not an author")
        }.let {
            logIfIsFailure(it)
            return it
        }
    }

    override suspend fun getSearchHits(
        q: String,
        page: Int,
        types: String?
    ): ApiResult<SearchHitsData> = remoteDataSource.getSearchHits(q, page, types)
        .mapContents {
            // A new mapper is created for each call.
            SearchHitsDataMapper().map(it)
        }.let {
            logIfIsFailure(it)
            it
        }

    override suspend fun getHeader(): ApiResult<HeaderAlertsData> = coroutineScope {
        val weatherCall = async { getWeatherInfo() }
        val headerAlerts = async { remoteDataSource.getHeader() }

        val weatherInfo = weatherCall.await()
        // Weather is awaited first, so a slow weather lookup delays the header result even when
        // the header response has already arrived.
        headerAlerts.await().mapContents { apiHeader -> HeaderMapper(weatherInfo).map(apiHeader) }
    }

    /**
     * No mapping step is applied, because the data source already returns AppConfig.
     */
    override suspend fun getAppConfig(): ApiResult<AppConfig> =
        remoteDataSource.getAppConfig().let {
            logIfIsFailure(it)
            it
        }

    override suspend fun getClosings(zip: String) =
        remoteDataSource.getClosings(zip).mapContents { ClosingsDataMapper().map(it) }.let {
            logIfIsFailure(it)
            it
        }

    override suspend fun getStories(authorUuid: String) =
        remoteDataSource.getStoriesFromAuthor(authorUuid).mapContents { StoriesDataMapper().map(it) }.let {
            logIfIsFailure(it)
            it
        }

    override suspend fun getWidgetData(): ApiResult<WidgetData> =
        remoteDataSource.getWidget()
            .mapContents { WidgetDataMapper.map(it) }.let {
                logIfIsFailure(it)
                it
            }

    override suspend fun getFrequencyMain(): ApiResult<FrequencyData> = remoteDataSource.getFrequencyMain()
        .mapContents { FrequencyMainDataMapper().map(it) }.let {
            logIfIsFailure(it)
            it
        }

    override suspend fun getFrequencySearch(query: String, pageSize: Int): ApiResult<SearchFrequencyData> =
        remoteDataSource.getFrequencySearch(query, pageSize)
            .mapContents { SearchFrequencyDataMapper().map(it) }.let {
                logIfIsFailure(it)
                it
            }

    /**
     * The zip is read fresh on every call, and getOrNull turns a failed weather lookup into null,
     * so a weather error never makes the feed or header request fail.
     */
    private suspend fun getWeatherInfo(): SimpleWeather? =
        weatherDataGetter.simple(activeZipProvider())
            .getOrNull()

    companion object {
        // The type argument must match these strings exactly; any other value is fetched with
        // getFeed(type).
        private const val CUSTOM_FEED = "customfeed"
        private const val SAVED = "saved"
    }
}
