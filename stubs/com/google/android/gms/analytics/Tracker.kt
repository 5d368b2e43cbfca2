// Stand-in for a Google Analytics tracker (Play services analytics, whose implementation no
// registry serves): hits go nowhere but into the list of sent hits; the client id ("&cid") can be
// read back.
package com.google.android.gms.analytics

class Tracker internal constructor(clientId: String, private val sentHits: MutableList<Map<String, String>>) {
    private val fields = mutableMapOf("&cid" to clientId)

    fun get(key: String): String? = fields[key]

    fun setScreenName(screenName: String?) {
    }

    fun setSessionTimeout(sessionTimeout: Long) {
    }

    fun enableAdvertisingIdCollection(enabled: Boolean) {
    }

    fun send(params: Map<String, String>) {
        sentHits.add(params)
    }
}
