/*
 * Wraps the content API in suspend functions that each return an ApiResult. Every public method
 * calls the matching MagnumService method and passes its Call through fetch, which unwraps the
 * HTVServerResponse envelope and turns each kind of failure into a Failure with a typed exception.
 * The service is rebuilt whenever baseUrl is assigned, so calls made afterwards go to the new
 * host, while a call already created keeps its old client.
 */
package com.elnefen.magnumapi.network.magnum

import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.HTVServerResponse
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.dewy.ClosingsDataResponse
import com.elnefen.magnumapi.network.dewy.ContentDataResponse
import com.elnefen.magnumapi.network.dewy.FeedDataResponse
import com.elnefen.magnumapi.network.dewy.FrequencyMainResponse
import com.elnefen.magnumapi.network.dewy.ResponseData
import com.elnefen.magnumapi.network.dewy.SearchFrequencyDataResponse
import com.elnefen.magnumapi.network.dewy.SearchHitsDataResponse
import com.elnefen.magnumapi.network.dewy.StoriesDataResponse
import com.elnefen.magnumapi.network.entities.WidgetDataResponse
import com.elnefen.magnumapi.network.exception.ApiConnException
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.exception.ApiNotFoundException
import com.elnefen.magnumapi.network.exception.ApiParseException
import com.elnefen.magnumapi.network.exception.ApiTimeoutException
import com.elnefen.magnumapi.network.gson.AppGson
import com.elnefen.magnumapi.network.interceptor.LogInterceptor
import com.elnefen.magnumapi.network.interceptor.MagnumHeaderInterceptor
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.google.gson.JsonParseException
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResult

/**
 * The content API (MagnumService) at baseUrl, sending the platform header with every request.
 * Assigning baseUrl rebuilds the service for the new URL.
 */
class RemoteDataSource(baseUrl: String, private val platformCodeHeader: String) {

    var baseUrl: String = baseUrl
        set(value) {
            field = value
            // Rebuilding here is what makes a new baseUrl take effect; each rebuild also creates a
            // fresh OkHttpClient with its own interceptors.
            service = createService(value)
        }

    /**
     * The initializer of baseUrl does not run its setter, so this line is what builds the first
     * service from the constructor's URL.
     */
    private var service: MagnumService = createService(baseUrl)

    /**
     * The paths of MagnumService go below the station ("…/api/v1/<station>/config"), so a "/" is
     * added when the URL lacks it (Retrofit requires a base URL ending in "/").
     */
    private fun createService(url: String): MagnumService =
        Retrofit.Builder()
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .addConverterFactory(GsonConverterFactory.create(AppGson.CUSTOM))
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(MagnumHeaderInterceptor(platformCodeHeader))
                    .addInterceptor(LogInterceptor())
                    .build()
            )
            .build()
            .create(MagnumService::class.java)

    // The app fills the "$dewy-..." placeholders itself (ApiMappable), so the server is asked
    // not to.
    suspend fun getFeed(type: String): ApiResult<FeedDataResponse> =
        service.getFeed(type, NO_DEWY).fetch()

    /**
     * A null coids reaches the service as an empty string.
     */
    suspend fun getCustomFeed(coids: String?): ApiResult<FeedDataResponse> =
        service.getCustomFeed(NO_DEWY, coids.orEmpty()).fetch()

    suspend fun getContent(coid: Int): ApiResult<ContentDataResponse> =
        service.getContent(coid).fetch()

    suspend fun getAuthor(uuid: String): ApiResult<ContentDataResponse> =
        service.getAuthor(uuid).fetch()

    suspend fun getSearchHits(q: String, page: Int, types: String?): ApiResult<SearchHitsDataResponse> =
        service.getSearchHits(q, page, types.orEmpty()).fetch()

    suspend fun getHeader(): ApiResult<ResponseData> =
        service.getHeader().fetch()

    suspend fun getAppConfig(): ApiResult<AppConfig> =
        service.getAppConfig().fetch()

    /**
     * zip is passed through as given, even when null, unlike coids and types.
     */
    suspend fun getClosings(zip: String?): ApiResult<ClosingsDataResponse> =
        service.getClosings(zip).fetch()

    suspend fun getStoriesFromAuthor(authorUuid: String): ApiResult<StoriesDataResponse> =
        service.getStoriesFromAuthor(authorUuid).fetch()

    suspend fun getWidget(): ApiResult<WidgetDataResponse> =
        service.getWidget(NO_DEWY).fetch()

    suspend fun getFrequencyMain(): ApiResult<FrequencyMainResponse> =
        service.getFrequencyMain().fetch()

    suspend fun getFrequencySearch(query: String, pageSize: Int): ApiResult<SearchFrequencyDataResponse> =
        service.getSearchFrequencyVideos(query, pageSize).fetch()

    /**
     * Runs the call on the IO dispatcher. A response whose head reports no success, an HTTP error
     * (404: ApiNotFoundException) and transport or parse failures all become a Failure.
     */
    private suspend fun <T : Any> Call<HTVServerResponse<T>>.fetch(): ApiResult<T> = withContext(Dispatchers.IO) {
        // awaitResult suspends on the Retrofit call and reports a 2xx body as Ok, a non-2xx reply
        // as Error with the HttpException, and a thrown exception as Exception. In that last case
        // SocketTimeoutException is itself an IOException, so its branch must stay above the
        // IOException one, or timeouts would be reported as connection errors.
        when (val response = awaitResult()) {
            is Result.Ok -> if (response.value.head.success) {
                Success(response.value.data)
            } else {
                Failure(ApiException("Magnum error ${response.value.head.code}: ${response.value.head.err}"))
            }
            is Result.Error -> Failure(
                if (response.exception.code() == 404) {
                    // request() is this Call's own request, so the message names the exact URL
                    // that was not found.
                    ApiNotFoundException("Not found: ${request().url()}", response.exception)
                } else {
                    ApiException(response.exception)
                }
            )
            is Result.Exception -> Failure(
                when (response.exception) {
                    is SocketTimeoutException -> ApiTimeoutException(throwable = response.exception)
                    is IOException -> ApiConnException(throwable = response.exception)
                    is JsonParseException -> ApiParseException(throwable = response.exception)
                    else -> ApiException(response.exception)
                }
            )
        }
    }

    companion object {
        /**
         * The value sent for the dewy flag by getFeed, getCustomFeed and getWidget.
         */
        private const val NO_DEWY = "false"
    }
}
