/*
 * Turns a JSON object into a GeoMap. The center is read through a separate Gson instance, while
 * zoom, style and geoJSON each come from a helper that falls back on failure. Only a failing
 * center, or input that is not an object, aborts the whole map and yields null. The geoJSON object
 * is passed on as its JSON text.
 */
package com.elnefen.magnumapi.network.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.elnefen.magnumapi.network.model.GeoMap
import com.elnefen.magnumapi.network.model.data.GeoPoint
import java.lang.reflect.Type

class MapDeserializer : JsonDeserializer<GeoMap?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): GeoMap? {
        if (json == null) return null
        return try {
            val center = getCenter(json)
            val zoom = getZoom(json)
            val style = getStyle(json)
            val geoJSON = getGeoJSON(json)
            GeoMap(
                zoom,
                center,
                style,
                geoJSON?.toString()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * There is no catch here, so a bad center reaches the catch in deserialize and the whole
     * result becomes null.
     */
    private fun getCenter(json: JsonElement): GeoPoint {
        return AppGson.SIMPLE.fromJson(json.asJsonObject["center"], GeoPoint::class.java)
    }

    /**
     * Any failure, such as a missing or non-numeric zoom, logs its exception and gives 8.
     */
    private fun getZoom(json: JsonElement): Int {
        return try {
            val elem: JsonElement = json.asJsonObject.get("zoom")
            elem.asInt
        } catch (ex: Exception) {
            ex.printStackTrace()
            8
        }
    }

    private fun getGeoJSON(json: JsonElement): JsonObject? {
        return try {
            val elem: JsonElement = json.asJsonObject.get("geoJSON")
            elem.asJsonObject
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    private fun getStyle(json: JsonElement): String? {
        return try {
            val elem: JsonElement = json.asJsonObject.get("style")
            elem.asString
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }
}
