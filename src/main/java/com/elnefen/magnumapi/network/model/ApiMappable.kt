package com.elnefen.magnumapi.network.model

import com.elnefen.magnumapi.network.WeatherDataGetter
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.elnefen.android.hub.LOG_TAG
import java.lang.reflect.Field
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

interface ApiMappable {
    companion object {
        /**
         * Both must be assigned before first read, or access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var activeZipProvider: () -> String

        lateinit var weatherDataGetter: WeatherDataGetter
    }

    fun postMap()
}

/**
 * The reflective scan runs once per runtime class, and later calls reuse the cached names.
 */
private val mappableFieldsCache = mutableMapOf<Class<out ApiMappable>, Array<String>>()
private fun ApiMappable.getApiMappableFields(): Array<String> {
    return mappableFieldsCache.getOrPut(this::class.java) {
        this.getMappableFields().toTypedArray()
    }
}

private fun ApiMappable.getMappableFields(): List<String> {
    val classes = mutableListOf<Class<*>>()
    var currentClass: Class<*>? = this::class.java
    while (currentClass != null) {
        classes.add(currentClass)
        currentClass = currentClass.superclass
    }
    // Fields of the concrete class come first, then each superclass up to Object, keeping
    // declaration order within each class.
    return classes.flatMap { it.declaredFields.toList() }.filter { it.isAnnotationPresent(
        Mappable::class.java) }.map { it.name }
}

private fun ApiMappable.getFieldRecursively(fieldName: String): Field? {
    // Get all classes and superclasses
    val classes = mutableListOf<Class<*>>()
    var currentClass: Class<*>? = this::class.java
    while (currentClass != null) {
        classes.add(currentClass)
        currentClass = currentClass.superclass
    }
    // Get all fields
    val fields = classes.flatMap { it.declaredFields.toList() }
    // Find and return first field with matching name
    return fields.find { it.name == fieldName }?.also {
        // Allow access to non-public fields
        it.isAccessible = true
    }
}

private fun ApiMappable.value(keyPath: String, data: String? = null): Any? {
    // Get traverser
    var traverser: Any? = this
    // Walk keypath
    var thisKey = ""
    var parent: Any? = null
    // A path like "items.0.title" walks a field, an index, then a field.
    for (nextkey: String in keyPath.split(".")) {
        thisKey = nextkey
        // Object holding the next value
        val holder = traverser
        traverser = try {
            when {
                // Traverser conforms to ApiMappable, get field by name on the receiver's class
                traverser is ApiMappable -> {
                    // Get field
                    getFieldRecursively(thisKey)?.get(traverser)
                }
                // Traverser conforms to Array, thisKey should be an integer
                traverser is Array<*> -> {
                    // A non-integer or out-of-range index throws, and the catch below turns that
                    // into a null result.
                    traverser[nextkey.toInt()]
                }
                // Traverser conforms to List, thisKey should be an integer
                traverser is List<*> -> {
                    traverser[nextkey.toInt()]
                }
                // We've reached the end of the chain
                else -> {
                    return null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Set pull parent
        parent = holder
    }
    // Only a path that ends on a String can be overwritten. For a single-segment path the parent
    // is the receiver itself.
    if (parent != null && data != null && traverser is String) {
        parent.let { parentObject ->
            // Set value
            getFieldRecursively(thisKey)?.let { field ->
                field.set(parentObject, data)
            } ?: run {
                Exception("Tried to set field with reflection, but field wasn't found.").printStackTrace()
            }
        }
    }
    return traverser
}

private fun JsonObject.value(keyPath: String): String? {
    // Get traverser
    var traverser: JsonElement? = this
    // Walk keypath
    for (nextkey: String in keyPath.split(".")) {
        traverser = when (traverser) {
            // Traverser is a JsonObject, get member by name
            is JsonObject -> {
                // Get field
                traverser[nextkey]
            }
            // Traverser is a JsonArray, resolve the key to an index
            is JsonArray -> {
                // A negative index covers both an unparsable selector and a selector that matches
                // no element.
                traverser.getIndexOnArray(nextkey).let { index ->
                    if (index >= 0 && index <= (traverser as JsonArray).size()-1) {
                        (traverser as JsonArray)[index]
                    } else {
                        null
                    }
                }
            }
            // We've reached the end of the chain
            else -> {
                null
            }
        }
    }
    // The end element is read as a string even when it came from a number or boolean; a JSON
    // null, object or array gives null.
    return (traverser as? JsonPrimitive)?.asString
}

private fun JsonArray.getIndexOnArray(key: String): Int {
    if (key.toIntOrNull() != null) {
        return key.toInt()
    } else {
        // Key is a field/value selector, find the first object whose field matches the value
        val predicate = ApiMappableKeyValueRegex.executeRegex(
            key)?.let { (_, k, v) ->
            { element: JsonElement ->
                element is JsonObject && (element.get(k) as? JsonPrimitive)?.asString == v
            }
        } ?: return -1
        // A selector picks the first matching object, so later duplicates are never reached.
        return this.indexOfFirst{ predicate(it) }
    }
}

private fun ApiMappable.getApis(attributes: Array<String>, path: String = ""): Array<String> {
    var apis = arrayOf<String>()

    for (attribute in attributes) {
        var thisPath = attribute
        if (path.isNotEmpty())
            thisPath = "${path}.${attribute}"

        val value = this.value(thisPath)

        when {
            // Value is a string
            value is String -> {
                // "$dewy-simple:temp" gives kind "$dewy-simple". Only "$" kinds are API
                // placeholders: a literal such as "Flurries" or a URL stays as given.
                value.splitApiAttribute().let { (kind, _) ->
                    if (kind.startsWith("$") && !apis.contains(kind)) {
                        apis += kind
                    }
                }
            }
            // Value is a nested ApiMappable
            value is ApiMappable -> {
                // Its fields are walked from the nested object itself, with no path prefix.
                value.getApis(value.getApiMappableFields()).let { a ->
                    apis += a
                }
            }
            // Value is an array, parse out ApiMappables
            value is Array<*> -> {
                // Array and list elements are walked with their own field names and no path
                // prefix.
                value.filterIsInstance<ApiMappable>().forEach { m ->
                    m.getApis(m.getApiMappableFields()).let { a ->
                        apis += a
                    }
                }
            }
            // Value is a list, parse out ApiMappables
            value is List<*> -> {
                value.filterIsInstance<ApiMappable>().forEach { m ->
                    m.getApis(m.getApiMappableFields()).let { a ->
                        apis += a
                    }
                }
            }
            // Unable to find type
            else -> {
                println(
                    "${this.LOG_TAG} W: Couldn't find the api type for $value"
                )
            }
        }
    }
    // Nested mappables can report the same kind again, so the result is deduplicated before
    // querying.
    return apis.distinct().toTypedArray()
}

private suspend fun ApiMappable.queryApis(apis: Array<String>): Map<String, JsonObject?> = coroutineScope{
    // The zip code is read once, so every concurrent query uses the same value.
    val zipcode = ApiMappable.activeZipProvider()
    apis.map {
        // All queries start before any is awaited, so they run concurrently. The map holds one
        // entry per distinct kind.
        it to async { queryApi(it, zipcode) }
    }.associate { it.first to it.second.await() }
}

private suspend fun queryApi(api: String, zipcode: String): JsonObject? {
    return when (api) {
        "\$dewy-simple" -> ApiMappable.weatherDataGetter.simpleRaw(zipcode = zipcode)
        "\$dewy-full" -> ApiMappable.weatherDataGetter.fullRaw(zipcode = zipcode)
        else -> null
    }
}

private fun ApiMappable.setApiAttribute(keyPath: String, responses: Map<String, JsonObject?>) {
    // First check if the value at keyPath is a string
    value(keyPath).let { v ->
        if (v is String) {
            (v.splitApiAttribute()).let { (kind, type) ->
                if (responses.containsKey(kind)) {
                    // "$dewy-full:temp" is replaced with the response value at "data.temp". A
                    // missing response or value writes "".
                    val response = responses[kind]
                    if (response != null) {
                        value(keyPath, response.value("data.$type") ?: "")
                    } else {
                        value(keyPath, "")
                    }
                }
            }
        }
        // Value is a nested ApiMappable
        else if (v is ApiMappable) {
            // Nested mappables get the same responses, so the APIs are queried only once per
            // top-level map().
            v.replaceApiAttributes(v.getApiMappableFields(), responses)
        }
        // Value is an array, parse out ApiMappables
        else if (v is Array<*>) {
            v.filterIsInstance<ApiMappable>().forEach { m ->
                m.replaceApiAttributes(m.getApiMappableFields(), responses)
            }
        }
        // Value is a list, parse out ApiMappables
        else if (v is List<*>) {
            v.filterIsInstance<ApiMappable>().forEach { m ->
                m.replaceApiAttributes(m.getApiMappableFields(), responses)
            }
        }
    }
}

/**
 * This blocks the calling thread until every query has finished.
 */
private fun ApiMappable.replaceApiAttributes(attributes: Array<String>, apiResponses: Map<String, JsonObject?>? = null) = runBlocking {
    // Get / confirm API responses
    val responses = if (apiResponses == null) {
        queryApis(getApis(attributes))
    } else {
        apiResponses
    }
    // Iterate over attributes
    for (attribute in attributes) {
        setApiAttribute(keyPath = attribute, responses = responses)
    }
    // Run postMap
    this@replaceApiAttributes.postMap()
}

fun ApiMappable.map() {
    replaceApiAttributes(getApiMappableFields())
}

private fun String.splitApiAttribute(): Pair<String, String> {
    // "a:b:c" splits into three parts and so yields an empty kind and an empty type.
    return this.split(":").let { list: List<String> ->
        val kind = if (list.size == 2) {
            list[0]
        } else {
            ""
        }
        val data = if (list.size == 2) {
            list[1]
        } else {
            ""
        }
        kind to data
    }
}
