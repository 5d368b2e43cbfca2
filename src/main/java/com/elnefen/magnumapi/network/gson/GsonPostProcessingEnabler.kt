/*
 * The factory wraps every adapter built by a Gson that registers it. After the normal read,
 * AppConfig alerts are filtered, WidgetDataResponse gets map(), and GraffedContent has its grafs
 * reassigned. Writing passes straight through.
 */
package com.elnefen.magnumapi.network.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.entities.WidgetDataResponse
import com.elnefen.magnumapi.network.model.map
import com.elnefen.magnumapi.network.model.config.AlertsStandardItem
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.elnefen.magnumapi.network.model.content.GraffedContent
import java.io.IOException

/**
 * Post-processes objects after Gson has read them.
 */
class GsonPostProcessingEnabler : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {

        // getDelegateAdapter skips this factory, so the wrapper delegates to the next adapter and
        // does not wrap itself.
        val delegate = gson.getDelegateAdapter(this, type)

        return object : TypeAdapter<T>() {
            @Throws(IOException::class)
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            @Throws(IOException::class)
            override fun read(input: JsonReader): T? {

                val obj = delegate.read(input)

                // Other types are returned unchanged. A null read matches no branch and is
                // returned as null.
                when (obj) {
                    is AppConfig -> removeUnsupportedAlertTypes(obj.alerts_standard)
                    is WidgetDataResponse -> obj.map()
                    is GraffedContent -> removeNullGrafs(obj)
                }
                return obj
            }
        }
    }

    private fun removeNullGrafs(graffedContent: GraffedContent) {
        graffedContent.grafs = graffedContent.grafs.makeSafe()
    }

    private fun removeUnsupportedAlertTypes(alertsStandardItems: ArrayList<AlertsStandardItem>?): Boolean? {
        // A null list is left alone. Null entries, and those whose isValidAlert() is false or
        // null, are removed in place, so [valid, null, invalid] becomes [valid].
        return alertsStandardItems?.removeAll {
            it?.isValidAlert()?.not() ?: true
        }
    }
}
