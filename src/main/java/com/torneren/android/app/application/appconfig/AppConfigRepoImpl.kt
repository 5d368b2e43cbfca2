/*
 * Reads an AppConfig from whichever ConfigSource the caller names and writes one back as JSON to
 * the app's files directory. Loading and storing share storedFile and the AppGson.CUSTOM format,
 * so a config written by store is what a later DeviceStorage load reads. Any exception while
 * loading is logged and returned as null.
 */
package com.torneren.android.app.application.appconfig

import android.content.Context
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.gson.AppGson
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import java.io.File
import timber.log.Timber

/**
 * Loads the app config from one [ConfigSource], giving null when that source has none, and saves
 * the newest one to device storage.
 */
class AppConfigRepoImpl(private val context: Context) {

    private val storedFile: File
        get() = File(context.filesDir, CONFIG_FILE_NAME)

    suspend fun loadFrom(source: ConfigSource): AppConfig? = try {
        when (source) {
            // A missing file gives null without an exception; an unreadable or malformed file
            // throws and is caught below.
            ConfigSource.DeviceStorage -> storedFile.takeIf { it.exists() }?.readText()?.let(::parse)
            ConfigSource.BakedInFile -> context.assets.open(CONFIG_FILE_NAME).bufferedReader().use { parse(it.readText()) }
            // Any API result other than Success gives null, the same as a thrown error.
            ConfigSource.Api -> (Api.getInstance().getAppConfig() as? Success)?.data
        }
    } catch (e: Exception) {
        Timber.tag(LOG_TAG)
        Timber.w(e, "no config from $source")
        null
    }

    fun store(config: AppConfig) {
        storedFile.writeText(AppGson.CUSTOM.toJson(config))
    }

    private fun parse(json: String): AppConfig? = AppGson.CUSTOM.fromJson(json, AppConfig::class.java)

    companion object {
        const val CONFIG_FILE_NAME = "app_config.json"
    }
}
