/*
 * Retrofit GET endpoints keyed by the zip code in the path. Simple and full each appear twice:
 * once decoded into typed responses, and once as a raw Gson JsonObject for callers that read the
 * JSON themselves.
 */
package com.elnefen.magnumapi.network.dewy

import com.elnefen.magnumapi.network.entities.AlertsResponse
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The weather API; paths are relative to the API mode's base URL.
 */
interface DewyService {

    @GET("simple/{zip}")
    fun getSimple(@Path("zip") zip: String): Call<SimpleWeatherResponse>

    @GET("full/{zip}")
    fun getFull(@Path("zip") zip: String): Call<FullWeather.Response>

    @GET("alerts/{zip}")
    fun getAlerts(@Path("zip") zip: String): Call<AlertsResponse>

    @GET("simple/{zip}")
    fun getSimpleRaw(@Path("zip") zip: String): Call<JsonObject>

    @GET("full/{zip}")
    fun getFullRaw(@Path("zip") zip: String): Call<JsonObject>
}
