package com.torneren.android.app.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.Application

/**
 * The zips the app has seen, with the place name shown for each, saved in the shared preferences.
 * The first zip added becomes the default zip.
 */
class ZipQueries private constructor() {

    /**
     * A zip and its place name; without a title the zip itself is shown.
     */
    data class ZipQuery(val zip: String?, val title: String?) {
        val name: String
            get() = title?.takeIf { it.isNotBlank() } ?: zip.orEmpty()
    }

    private val prefs = Application.INSTANCE.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE)

    private val titles: MutableMap<String, String> =
        Gson().fromJson<MutableMap<String, String>>(prefs.getString(AppConstants.PREFS_ZIP_QUERIES, null), object : TypeToken<MutableMap<String, String>>() {}.type)
            ?: mutableMapOf()

    operator fun get(zip: String?): ZipQuery? = titles[zip]?.let { ZipQuery(zip, it) }

    fun add(zip: String, title: String) {
        if (SharedPrefsUtils.getDefaultZipString().isEmpty()) {
            SharedPrefsUtils.setDefaultZipString(zip)
        }
        titles[zip] = title
        prefs.edit().putString(AppConstants.PREFS_ZIP_QUERIES, Gson().toJson(titles)).apply()
    }

    companion object {
        val instance: ZipQueries by lazy { ZipQueries() }
    }
}
