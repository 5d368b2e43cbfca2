/*
 * Exposes a mobile API client as a singleton: `init` wraps an ApiService and optional
 * ContentCache, sets the service base URL, and must run before `getInstance`. Each public fetch
 * forwards to the service inside `executeSafely`, which returns an ApiResult. Later
 * ApiConfigEvents from the event bus rebuild the base URL on the shared service. Content lookups
 * check the cache first and store only successful loads. A deprecated callback overload of
 * `getFeed` lets Java callers receive the same result through a Callback.
 */
package com.torneren.android.app.data.network

import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.ApiService
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mapContents
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.elnefen.magnumapi.network.model.content.Author
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.data.ClosingsData
import com.elnefen.magnumapi.network.model.data.FeedData
import com.elnefen.magnumapi.network.model.data.HeaderAlertsData
import com.elnefen.magnumapi.network.model.data.SearchHitsData
import com.elnefen.magnumapi.network.model.data.StoriesData
import com.elnefen.magnumapi.network.model.data.WidgetData
import com.torneren.android.app.data.local.ContentCache
import com.torneren.android.app.support.events.ApiConfigEvent
import com.torneren.android.app.support.events.logEventReceived
import com.torneren.android.app.support.events.registerToEventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Api facade over the mAPIc mobile API filling the role of a middle layer,
 * allowing both configuration via [ApiConfigEvent] events, and optional caching
 * of content objects.
 */
class Api private constructor(
        private val apiService: ApiService,
        private val contentCache: ContentCache?
) {

    init {
        // Registration happens during construction, so this instance receives config events from
        // the moment it exists.
        registerToEventBus()
    }

//------------------------------------------------------------------
// region Events & Configuration
//------------------------------------------------------------------

    @Subscribe
    fun onApiConfigEvent(event: ApiConfigEvent) {
        logEventReceived(event)
        // The event carries the same three parts as `init`, so a new configuration replaces the
        // base URL the same way.
        buildBaseUri(event.protocol, event.domain, event.station)
    }

    private fun buildBaseUri(protocol: String, domain: String, station: String) {
        val baseUrl = "$protocol$domain${API_BASE_PATH}$station"
        // This changes the shared service, so every later request through it uses the new URL.
        apiService.baseUrl = baseUrl
    }

//------------------------------------------------------------------
// end region
//------------------------------------------------------------------

//------------------------------------------------------------------
// region Public API
//------------------------------------------------------------------

    suspend fun getHeader(): ApiResult<HeaderAlertsData> = executeSafely { apiService.getHeader() }

    suspend fun getAppConfig(): ApiResult<AppConfig> = executeSafely { apiService.getAppConfig() }

    suspend fun getFeed(type: String, params: Map<String, String>? = null): ApiResult<FeedData> {
        return executeSafely { apiService.getFeed(type, params) }
    }

    /**
     * Because T is reified, the cast is checked at runtime; asking for a Content subtype that does
     * not match the stored object raises ClassCastException when the lambda runs.
     */
    suspend inline fun <reified T: Content> getContent(coid: Int): ApiResult<T> =
        getContentFromCacheOrPut(coid).mapContents {  it as T }

    suspend fun getAuthor(uuid: String): ApiResult<Author> = executeSafely { apiService.getAuthor(uuid) }

    suspend fun getSearchHits(q: String, page: Int): ApiResult<SearchHitsData> = executeSafely { apiService.getSearchHits(q, page) }

    suspend fun getClosings(zip: String): ApiResult<ClosingsData> = executeSafely { apiService.getClosings(zip) }

    suspend fun getStories(authorUuid: String): ApiResult<StoriesData> = executeSafely { apiService.getStories(authorUuid) }

    suspend fun getWidgetData(): ApiResult<WidgetData> = executeSafely { apiService.getWidgetData() }

    //------------------------------------------------------------------
// region Generics
//------------------------------------------------------------------

    /**
     * Returns cached content when present, otherwise loads it from the service
     * and caches a successful result.
     */
    suspend fun getContentFromCacheOrPut(coid: Int) = executeSafely {
        // A cache hit returns early as Success without a network call; a null cache or a miss
        // falls through to the service.
        contentCache?.getContent(coid)?.let { return@executeSafely Success(it) }
        val result = apiService.getContent(coid)
        // Only successful results are cached, so a failed load is retried from the service on the
        // next call.
        if (result is Success) contentCache?.put(result.data)
        result
    }

//------------------------------------------------------------------
// end region
//------------------------------------------------------------------

//------------------------------------------------------------------
// region Old Java API
//------------------------------------------------------------------

    interface Callback<T> {
        fun success(data: T)
        fun failure(apiException: ApiException?)
    }

    @JvmOverloads
    @Deprecated("Use the Kotlin version without callback parameters.")
    fun getFeed(type: String, params: Map<String, String>? = null, cb: Callback<in FeedData>?) {
        // The inner call resolves to the suspend overload without a callback, so both versions
        // share the same request path.
        executeAndDeliverToCallback(cb) { getFeed(type, params) }
    }

//------------------------------------------------------------------
// end region
//------------------------------------------------------------------

//------------------------------------------------------------------
// region Singleton
//------------------------------------------------------------------

    companion object {

        const val API_BASE_PATH = "/api/v1/"

        private lateinit var INSTANCE: Api

        var isInitialized = false

        @JvmStatic
        fun init(api: ApiService, cache: ContentCache?, protocol: String, domain: String, station: String) {
            // Calling `init` again replaces the instance that `getInstance` returns.
            INSTANCE = Api(api, cache)
            INSTANCE.buildBaseUri(protocol, domain, station)
            // The flag is set only after the base URL is built.
            isInitialized = true
        }

        @JvmStatic
        fun getInstance(): Api {
            // This check raises a clear message instead of the lateinit access error that reading
            // INSTANCE before `init` would cause.
            if (!isInitialized) throw RuntimeException("Api must be initialized first")
            return INSTANCE
        }
    }

//------------------------------------------------------------------
// end region
//------------------------------------------------------------------

}
