package com.torneren.android.app.application.appconfig

/**
 * Where an app config can be loaded from.
 */
enum class ConfigSource {
    /** The copy saved by the last [AppConfigRepoImpl.store]. */
    DeviceStorage,
    /** The config file shipped in the app's assets. */
    BakedInFile,
    /** The content API. */
    Api
}
