/*
 * Loads the app's configuration at startup and refreshes it from the API on a timer. On startup it
 * blocks until a config is read from device storage, a bundled file or the API, in that order.
 * Each accepted config is handed to analytics and shared preferences, checked against the minimum
 * supported version, and broadcast as a sticky event. The reload ticker observes the process
 * lifecycle and is started by an ApiConfigEvent.
 */
package com.torneren.android.app.application.appconfig

import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner

import com.github.zafarkhaja.semver.Version
import com.elnefen.android.hub.androidutils.miscellaneous.LOG_TAG as HUB_LOG_TAG
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.torneren.android.app.activity.SunsetActivity
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.support.events.ApiConfigEvent
import com.torneren.android.app.support.events.AppConfigUpdatedEvent
import com.torneren.android.app.support.events.postStickyEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.Foreground
import com.torneren.android.app.utils.LifecycleAwareTicker
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class AppConfigManager(val context: Context) {
    private val appConfigRepo by lazy { AppConfigRepoImpl(context) }
    var config: AppConfig? = null
        private set

    /**
     * Calls updateFromServer every RELOAD_MS once started, with timing tied to the process
     * lifecycle it observes.
     */
    private val ticker by lazy { LifecycleAwareTicker(RELOAD_MS, onTick = ::updateFromServer) }

    fun initialize() {
        // Blocks the caller so a config is loaded, or an exception is thrown, before initialize
        // returns.
        runBlocking { initAppConfig() }
        ProcessLifecycleOwner.get().lifecycle.addObserver(ticker)
        registerToEventBus()
    }

    /**
     * Starts the config reload ticker once an ApiConfigEvent is received.
     */
    @Subscribe
    fun onApiConfigEvent(event: ApiConfigEvent) {
        ticker.onStart()
    }

    private suspend fun initAppConfig() {
        // The first non-null source wins, so the API is only contacted when both local sources
        // yield nothing.
        var config = appConfigRepo.loadFrom(ConfigSource.DeviceStorage)
        if (config == null) config = appConfigRepo.loadFrom(ConfigSource.BakedInFile)
        if (config == null) config = appConfigRepo.loadFrom(ConfigSource.Api)

        this.config = config
        if (config == null) throw RuntimeException("error loading config: could not load from device, resource, or API!")

        onNewConfig(config)
    }

    private fun onNewConfig(newConfig: AppConfig) {
        AnalyticsService.instance.init(context, newConfig)
        SharedPrefsUtils.setPushHomeCoid(newConfig.push_homescreen_coid)
        checkAppVersion(newConfig)
        // Sticky, so subscribers registering later still receive the latest config.
        postStickyEvent(AppConfigUpdatedEvent(newConfig))
    }

    private fun updateFromServer(tick: Int) {
        GlobalScope.launch {
            Timber.tag(this@AppConfigManager.LOG_TAG)
            Timber.i("updateFromServer")
            val config = appConfigRepo.loadFrom(ConfigSource.Api)
            // A failed fetch or an unchanged config is ignored; only a differing config is stored
            // and broadcast.
            if (config != null && config != this@AppConfigManager.config) {
                appConfigRepo.store(config)
                onNewConfig(config)
                this@AppConfigManager.config = config
            }
        }
    }

    private fun checkAppVersion(config: AppConfig) {
        Timber.tag(LOG_TAG)
        Timber.d("Checking if this app version is supported.")
        // The check against the active activity keeps a second sunset screen from opening when one
        // is already showing.
        if (!isAppVersionSupported(config) && (Foreground.activeActivity !is SunsetActivity)) {
            Navigator.startVersionSunsetActivity(context)
        }
    }

    fun isAppVersionSupported(config: AppConfig): Boolean {
        // A missing minimum becomes empty and counts as supported. For example, minimum "5.7.0"
        // against "5.6.36" gives false, which opens the sunset screen.
        val minRequiredVersion = config.platform_support?.android_min ?: ""
        val androidAppVersion = "5.6.36"

        return if (minRequiredVersion.isNotBlank()) {
            try {
                Version.valueOf(androidAppVersion).greaterThanOrEqualTo(Version.valueOf(minRequiredVersion))
            } catch (e: Exception) {
                Timber.tag(HUB_LOG_TAG)
                Timber.e(e, "Something went wrong when checking if this app version is supported. minimum version: $minRequiredVersion. app version: $androidAppVersion")
                true
            }
        } else {
            true
        }
    }

    companion object {
        private const val RELOAD_MS = 15 * 60 * 1000L // 15 minutes
    }
}
