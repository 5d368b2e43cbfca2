/*
 * Declares the Retrofit endpoints of the API. Each returns an unexecuted Call whose body is an
 * HTVServerResponse wrapping a payload type specific to that endpoint. Paths are relative, so they
 * resolve against the base URL of whichever Retrofit instance creates the service. Nothing is sent
 * until the caller executes or enqueues the Call.
 */
package com.elnefen.magnumapi.network.magnum

import com.elnefen.magnumapi.network.HTVServerResponse
import com.elnefen.magnumapi.network.dewy.ClosingsDataResponse
import com.elnefen.magnumapi.network.dewy.ContentDataResponse
import com.elnefen.magnumapi.network.dewy.FeedDataResponse
import com.elnefen.magnumapi.network.dewy.FrequencyMainResponse
import com.elnefen.magnumapi.network.dewy.ResponseData
import com.elnefen.magnumapi.network.dewy.SearchFrequencyDataResponse
import com.elnefen.magnumapi.network.dewy.SearchHitsDataResponse
import com.elnefen.magnumapi.network.dewy.StoriesDataResponse
import com.elnefen.magnumapi.network.entities.WidgetDataResponse
import com.elnefen.magnumapi.network.model.config.AppConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MagnumService {

    /**
     * Retrofit URL-encodes path values before putting them into the path.
     */
    @GET("stories/{authorUuid}")
    fun getStoriesFromAuthor(@Path("authorUuid") authorUuid: String): Call<HTVServerResponse<StoriesDataResponse>>

    @GET("author/{uuid}")
    fun getAuthor(@Path("uuid") uuid: String): Call<HTVServerResponse<ContentDataResponse>>

    @GET("content/{coid}")
    fun getContent(@Path("coid") coid: Int): Call<HTVServerResponse<ContentDataResponse>>

    @GET("header")
    fun getHeader(): Call<HTVServerResponse<ResponseData>>

    /**
     * The feed type goes into the path, while dewy is sent as a query parameter; getCustomFeed and
     * getWidget send dewy the same way.
     */
    @GET("feed/{feedType}")
    fun getFeed(@Path("feedType") feedType: String, @Query("dewy") dewy: String): Call<HTVServerResponse<FeedDataResponse>>

    @GET("customfeed")
    fun getCustomFeed(@Query("dewy") dewy: String, @Query("coids") coids: String): Call<HTVServerResponse<FeedDataResponse>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null zip sends the request
     * with no zip parameter at all.
     */
    @GET("closings")
    fun getClosings(@Query("zip") zip: String?): Call<HTVServerResponse<ClosingsDataResponse>>

    @GET("widget/home")
    fun getWidget(@Query("dewy") dewy: String): Call<HTVServerResponse<WidgetDataResponse>>

    @GET("config")
    fun getAppConfig(): Call<HTVServerResponse<AppConfig>>

    @GET("frequency/main")
    fun getFrequencyMain(): Call<HTVServerResponse<FrequencyMainResponse>>

    @GET("frequency/search")
    fun getSearchFrequencyVideos(
        @Query("query") query: String,
        @Query("page_size") pageSize: Int): Call<HTVServerResponse<SearchFrequencyDataResponse>>

    @GET("search")
    fun getSearchHits(
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("types") types: String): Call<HTVServerResponse<SearchHitsDataResponse>>
}
