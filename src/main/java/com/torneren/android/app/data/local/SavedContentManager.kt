package com.torneren.android.app.data.local

import android.content.Context
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.Application

/**
 * Keeps the saved coids, in saving order, in the app's shared preferences under
 * [AppConstants.SAVED_COIDS] as a comma separated list. At most [MAX_COUNT] are kept.
 */
object SavedContentManager : ISavedContentManager {

    const val MAX_COUNT = 50

    private val prefs
        get() = Application.INSTANCE.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE)

    override val savedCoids: List<Int>
        get() = prefs.getString(AppConstants.SAVED_COIDS, null)
            ?.split(",")
            ?.mapNotNull { it.toIntOrNull() }
            ?: emptyList()

    /**
     * A coid already saved, or one past [MAX_COUNT], is not added.
     */
    override fun save(coid: Int) {
        val coids = savedCoids
        if (!coids.contains(coid) && coids.size < MAX_COUNT) {
            store(coids + coid)
        }
    }

    override fun removeAll(coids: List<Int>) {
        store(savedCoids - coids)
    }

    private fun store(coids: List<Int>) {
        prefs.edit().putString(AppConstants.SAVED_COIDS, coids.joinToString(",")).apply()
    }
}
