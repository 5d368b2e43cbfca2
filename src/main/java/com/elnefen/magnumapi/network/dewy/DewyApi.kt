/*
 * Fetches weather data and alerts for a zipcode through a Retrofit service. That service runs on a
 * cached, logging OkHttp client. init must run first: it builds the shared client, and then
 * setApiMode builds the service for the chosen environment's base URL. setApiMode can be called
 * again later to switch environments while keeping the same client and cache. The raw calls block
 * the calling thread and return null on failure. The suspend calls switch to the IO dispatcher and
 * return Success or Failure.
 */
package com.elnefen.magnumapi.network.dewy

import com.google.gson.JsonObject
import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.WeatherDataGetter
import com.elnefen.magnumapi.network.exception.ApiConnException
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.exception.ApiTimeoutException
import com.elnefen.magnumapi.network.exception.DewyApiException
import com.elnefen.magnumapi.network.interceptor.LogInterceptor
import com.elnefen.magnumapi.network.model.data.AlertsData
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.await

object DewyApi: WeatherDataGetter {

    /**
     * Both are set only through init and setApiMode, so reading either before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dewyService: DewyService
    private lateinit var okHttpClient: OkHttpClient

    fun init(cacheFile: File, apiMode: String = "prod") {
        val cacheSize = (10 * 1024 * 1024).toLong() // 10 MiB
        val cache = Cache(cacheFile, cacheSize)
        okHttpClient = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(LogInterceptor()) // Interceptor for logging
            .build()
        // This has to come after the client is assigned, because setApiMode reads okHttpClient.
        setApiMode(apiMode)
    }

    /**
     * Swaps the service in place, so calls made after this use the new base URL.
     */
    override fun setApiMode(apiMode: String) {
        dewyService = Retrofit.Builder()
            .baseUrl(baseUrl(apiMode))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(DewyService::class.java)
    }

    /**
     * Base URL for the given API mode; unknown modes fall back to QA.
     */
    private fun baseUrl(apiMode: String) =
        when(apiMode) {
            "feature" -> "https://feature.weather.example/api/v1/"
            "stage" -> "https://stage.weather.example/api/v1/"
            "prod" -> "https://weather.example/api/v1/"
            else -> "https:/qa.weather.example/api/v1/"
        }

    /**
     * Runs synchronously on the caller's thread. Null means either an unsuccessful response, for
     * which Retrofit gives no body, or an exception that was only printed.
     */
    override fun simpleRaw(zipcode: String): JsonObject? = try {
        dewyService.getSimpleRaw(zipcode).execute().body()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    override fun fullRaw(zipcode: String): JsonObject? = try {
        dewyService.getFullRaw(zipcode).execute().body()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * A successful response is unwrapped to its data field. An HTTP error keeps its status code in
     * the message. Thrown exceptions are classified below.
     */
    override suspend fun simple(zipcode: String): ApiResult<SimpleWeather> = withContext(Dispatchers.IO) {
        when (val response = dewyService.getSimple(zipcode).awaitResult()) {
            is Result.Ok -> Success(response.value.data)
            is Result.Error -> Failure(
                DewyApiException("Failed to get Dewy data: Response Code ${response.exception.code()}",response.exception)
            )
            is Result.Exception -> {
                // SocketTimeoutException must be tested before IOException because it is itself an
                // IOException. If the branches were swapped, timeouts would be reported as
                // connection failures.
                when(response.exception) {
                    is SocketTimeoutException -> Failure(ApiTimeoutException(throwable = response.exception))
                    is IOException-> Failure(ApiConnException(throwable = response.exception))
                    else -> Failure(DewyApiException(response.exception.message ?: "", throwable = response.exception))
                }
            }
        }
    }

    override suspend fun full(zipcode: String): ApiResult<FullWeather.Response> = withContext(Dispatchers.IO) {
        try {
            // Unlike simple, this returns the whole response object and wraps every error in a
            // plain ApiException.
            Success(dewyService.getFull(zipcode).await())
        } catch (e: Throwable) {
            Failure(ApiException(e))
        }
    }

    override suspend fun getAlerts(zipcode: String): ApiResult<AlertsData> = withContext(Dispatchers.IO) {
        // Works like simple but without classifying errors, so both HTTP errors and thrown
        // exceptions become ApiException.
        when (val response = dewyService.getAlerts(zipcode).awaitResult()) {
            is Result.Ok -> Success(response.value.data)
            is Result.Error -> Failure(ApiException(response.exception))
            is Result.Exception -> Failure(ApiException(response.exception))
        }
    }

}
