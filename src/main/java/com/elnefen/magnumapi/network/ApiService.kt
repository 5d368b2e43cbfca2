/*
 * Declares the network operations as suspend functions, each returning its model inside ApiResult,
 * so callers run in a coroutine and match Success or Failure to reach the data.
 */
package com.elnefen.magnumapi.network

import com.elnefen.magnumapi.network.model.config.AppConfig
import com.elnefen.magnumapi.network.model.content.Author
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.data.ClosingsData
import com.elnefen.magnumapi.network.model.data.FeedData
import com.elnefen.magnumapi.network.model.data.HeaderAlertsData
import com.elnefen.magnumapi.network.model.data.SearchHitsData
import com.elnefen.magnumapi.network.model.data.StoriesData
import com.elnefen.magnumapi.network.model.data.WidgetData
import com.elnefen.magnumapi.network.model.frequency.FrequencyData
import com.elnefen.magnumapi.network.model.frequency.SearchFrequencyData

interface ApiService {
    /**
     * Mutable, so the base address can be reassigned after the service is created.
     */
    var baseUrl: String

    /**
     * A function rather than a stored value, so each call can yield the current string instead of
     * one fixed at construction.
     */
    val activeZipProvider: () -> String

    suspend fun getAppConfig(): ApiResult<AppConfig>
    suspend fun getContent(coid: Int): ApiResult<Content>
    suspend fun getFeed(type: String, params: Map<String, String>?): ApiResult<FeedData>
    suspend fun getHeader(): ApiResult<HeaderAlertsData>
    suspend fun getClosings(zip: String): ApiResult<ClosingsData>
    suspend fun getWidgetData(): ApiResult<WidgetData>
    suspend fun getAuthor(uuid: String): ApiResult<Author>
    suspend fun getStories(authorUuid: String): ApiResult<StoriesData>
    /**
     * Callers may omit types; overriding implementations inherit the null default and cannot
     * redeclare it.
     */
    suspend fun getSearchHits(q: String, page: Int, types: String? = null): ApiResult<SearchHitsData>
    suspend fun getFrequencySearch(query: String, pageSize: Int): ApiResult<SearchFrequencyData>
    suspend fun getFrequencyMain() : ApiResult<FrequencyData>

}
