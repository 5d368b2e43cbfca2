// Stand-in for the Braze (formerly Appboy) SDK's current user, which no registry serves: custom
// attributes are kept in memory and sent nowhere.
package com.appboy

class AppboyUser internal constructor() {
    val customAttributes = mutableMapOf<String, Any>()

    fun addToCustomAttributeArray(key: String, value: String): Boolean = true

    fun setCustomUserAttribute(key: String, value: String): Boolean = customAttributes.put(key, value).let { true }

    fun setCustomUserAttribute(key: String, value: Boolean): Boolean = customAttributes.put(key, value).let { true }

    fun unsetCustomUserAttribute(key: String): Boolean = customAttributes.remove(key).let { true }

    fun setCustomAttributeArray(key: String, values: Array<String>): Boolean = customAttributes.put(key, values).let { true }
}
