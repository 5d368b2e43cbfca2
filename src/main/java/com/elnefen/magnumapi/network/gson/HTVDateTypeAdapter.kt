package com.elnefen.magnumapi.network.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.elnefen.android.hub.LOG_TAG
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Gson Date Type Adapter
 *
 * Parses date objects with the given [SimpleDateFormat] and tries a [fallbackDateFormatStr] if the
 * first fails. If both fail then the resulting date will return null.
 */
class HTVDateTypeAdapter @JvmOverloads constructor(dateFormatStr: String, fallbackDateFormatStr: String? = null) : JsonSerializer<Date>, JsonDeserializer<Date> {

    private val timeZoneId = "UTC"

    /**
     * Both formats parse and print in UTC with a US locale, so results do not depend on the
     * device's time zone or language.
     */
    private val dateFormat: DateFormat = SimpleDateFormat(dateFormatStr, Locale.US).apply { timeZone = TimeZone.getTimeZone(timeZoneId) }

    private val fallbackDateFormat: DateFormat? = fallbackDateFormatStr?.let { SimpleDateFormat(it, Locale.US).apply { timeZone = TimeZone.getTimeZone(timeZoneId) } }

    /**
     * Any failure, including a non-string element or no format at all, gives null so the caller
     * can try the next format. A format is used by one thread at a time, since the adapter is
     * shared by parses that run at once.
     */
    private fun tryDeserialize(df: DateFormat?, json: JsonElement): Date? =
        try {
            df?.let { synchronized(it) { it.parse(json.asString) } }
        } catch (ex: Exception) {
            null
        }

    private fun trySerialize(df: DateFormat?, date: Date): JsonElement? =
        try {
            df?.let { synchronized(it) { it.format(date) } }?.let(::JsonPrimitive)
        } catch (ex: Exception) {
            null
        }

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext)
        : Date? {
        // The primary format wins. The fallback is tried only when the primary yields null, and
        // without a fallback a primary failure gives null.
        val result = tryDeserialize(dateFormat, json) ?: tryDeserialize(fallbackDateFormat, json)
        // A date neither format accepts is logged with a stack trace and returned as null, not
        // thrown.
        if (result == null) {
            println("$LOG_TAG I: json: $json")
            val error = Exception("Failed to deserialize null Date.")
            println("$LOG_TAG E: deserialize error")
            error.printStackTrace()
        }
        return result
    }

    override fun serialize(
        src: Date,
        typeOfSrc: Type,
        context: JsonSerializationContext)
        : JsonElement? {
        // Same order as parsing: the fallback is reached only if formatting with the primary
        // format throws.
        val result = trySerialize(dateFormat, src) ?: trySerialize(fallbackDateFormat, src)
        if (result == null) {
            println("$LOG_TAG I: Date: $src")
            val error = Exception("Could not serialize date")
            println("$LOG_TAG E: serialize error")
            error.printStackTrace()
        }
        return result
    }

}
