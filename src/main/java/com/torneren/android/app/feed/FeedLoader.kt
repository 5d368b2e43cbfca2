package com.torneren.android.app.feed

import com.elnefen.magnumapi.network.ApiResult

/**
 * Loads a feed together with the weather for the zip in args (the other args go to the feed call).
 */
interface FeedLoader {
    suspend fun loadFeed(args: Map<String, String>?): ApiResult<FeedAndWeatherData>
}
