// Stand-in for the Braze (formerly Appboy) SDK's event properties, which no registry serves.
package com.appboy.models.outgoing

class AppboyProperties {
    private val properties = mutableMapOf<String, String>()

    fun addProperty(key: String, value: String): AppboyProperties = apply { properties[key] = value }
}
