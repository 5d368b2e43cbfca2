// Stand-in for the Parse.ly analytics SDK, which no registry serves: it sends nothing. The shared
// tracker made by sharedInstance(siteId, context) is kept, so sharedInstance() finds it afterwards.
package com.parsely.parselyandroid

import android.content.Context

class ParselyTracker private constructor(val siteId: String) {

    fun trackPageview(url: String, urlRef: String?, urlMetadata: Any?, extraData: Map<String, Any>?) {
    }

    fun trackPlay(url: String, urlRef: String?, videoMetadata: ParselyVideoMetadata, extraData: Map<String, Any>?) {
    }

    fun trackPause() {
    }

    fun resetVideo() {
    }

    fun flushEventQueue() {
    }

    companion object {
        private var instance: ParselyTracker? = null

        @JvmStatic
        fun sharedInstance(): ParselyTracker? = instance

        @JvmStatic
        @Synchronized
        fun sharedInstance(siteId: String, context: Context): ParselyTracker =
            instance ?: ParselyTracker(siteId).also { instance = it }
    }
}
