/*
 * Reads and writes the subscription list as a JSON string in shared preferences, using the app's
 * custom Gson instance. A missing, blank or unparsable value gives an empty list, so loading never
 * fails for the caller.
 */
package com.torneren.android.app.push

import com.google.gson.reflect.TypeToken
import com.elnefen.magnumapi.network.gson.AppGson
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

class UserPushSubscriptionsStoreImpl : UserPushSubscriptions.LocalStore {

    override fun retrievePushSubscriptions(): List<PushSubscriptionItem> {
        val json = SharedPrefsUtils.getUserPushSubscriptions()

        return if (json.isNullOrBlank()) {
            Timber.tag(LOG_TAG)
            Timber.d("No user push alerts subscriptions saved in local storage. Initializing empty.")

            arrayListOf()
        } else {
            try {
                // The TypeToken carries the generic element type, so Gson builds
                // PushSubscriptionItem entries instead of raw maps.
                val typeOfList = object : TypeToken<ArrayList<PushSubscriptionItem>>() {}.type
                AppGson.CUSTOM.fromJson<ArrayList<PushSubscriptionItem>>(json, typeOfList)
            } catch (e: Throwable) {
                // Saved JSON could not be parsed; fall back to an empty list.
                Timber.tag(LOG_TAG)
                // Logs the raw stored JSON ahead of the error, to show what failed to parse.
                Timber.i("json: $json")
                Timber.tag(LOG_TAG)
                Timber.e(e, "Unable to parse saved subscriptions list. Initializing empty.")

                arrayListOf()
            }
        }
    }

    /**
     * Serialisation or storage errors are logged and swallowed. The caller is not told, so its
     * in-memory list may then differ from what is stored.
     */
    override fun savePushSubscriptions(newSubscriptionsList: List<PushSubscriptionItem>) {
        try {
            val json = AppGson.CUSTOM.toJson(newSubscriptionsList)
            SharedPrefsUtils.setUserPushSubscriptions(json)
        } catch (e: Exception) {
            Timber.tag(LOG_TAG)
            Timber.w(e, "savePushSubscriptions")
        }
    }

}
