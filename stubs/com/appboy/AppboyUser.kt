// Stand-in for the Braze (formerly Appboy) SDK's current user, which no registry serves: custom
// attributes go nowhere.
package com.appboy

class AppboyUser internal constructor() {
    fun addToCustomAttributeArray(key: String, value: String): Boolean = true
}
