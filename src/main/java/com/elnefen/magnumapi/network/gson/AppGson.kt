/*
 * Builds the shared Gson instances. SIMPLE knows only the GeoMap adapter. CUSTOM, and any instance
 * from withDateFormat, also carries the Content and FeedUnit deserializers, the post-processing
 * factory and a Date adapter for the given pattern.
 */
package com.elnefen.magnumapi.network.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.elnefen.magnumapi.network.model.GeoMap
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import java.util.Date

object AppGson {
    @JvmField
    val SIMPLE: Gson = GsonBuilder()
        .apply { registerTypeAdapter(GeoMap::class.java, MapDeserializer()) }
        .create()

    @JvmField
    val CUSTOM: Gson = withDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    private fun getAppGsonBuilder(): GsonBuilder =
        GsonBuilder()
            .apply {
                registerTypeAdapterFactory(GsonPostProcessingEnabler())
                registerTypeAdapter(Content::class.java, ContentDeserializer())
                registerTypeAdapter(FeedUnit::class.java, FeedDeserializer())
                registerTypeAdapter(GeoMap::class.java, MapDeserializer())
            }

    @JvmStatic
    @JvmOverloads
    fun withDateFormat(dateFormat: String, fallbackDateFormat: String? = null): Gson =
            getAppGsonBuilder()
                    .registerTypeAdapter(Date::class.java, HTVDateTypeAdapter(dateFormat, fallbackDateFormat))
                    .create()
}
