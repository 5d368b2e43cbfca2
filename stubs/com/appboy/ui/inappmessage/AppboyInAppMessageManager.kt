// Stand-in for the Braze (formerly Appboy) SDK's in-app message manager, which no registry serves:
// no in-app messages arrive, so none is shown and the listener is never called.
package com.appboy.ui.inappmessage

import android.app.Activity
import android.content.Context
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener

class AppboyInAppMessageManager private constructor() {
    private var customListener: IInAppMessageManagerListener? = null

    fun setCustomInAppMessageManagerListener(listener: IInAppMessageManagerListener?) {
        customListener = listener
    }

    fun ensureSubscribedToInAppMessageEvents(context: Context) {
    }

    fun registerInAppMessageManager(activity: Activity) {
    }

    fun unregisterInAppMessageManager(activity: Activity) {
    }

    companion object {
        private val instance = AppboyInAppMessageManager()

        @JvmStatic
        fun getInstance(): AppboyInAppMessageManager = instance
    }
}
