package com.torneren.android.app

import android.content.Context
import android.os.Looper
import com.elnefen.magnumapi.network.gson.AppGson
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.Application
import com.torneren.android.app.data.network.ApiInitializer
import com.torneren.android.app.support.events.ApiConfigEvent
import java.io.File
import java.nio.file.Files
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/**
 * Like [StandInRule], but the stand-in server serves a copy of stubs/server/data that a test may
 * change ([editJson]); [loadConfig] makes the running app load the copy's changed config.
 */
class OwnDataStandIn : ExternalResource() {
    lateinit var server: StandInServer
    val dataDir: File = Files.createTempDirectory("standin-data").toFile()
    val app: Application get() = RuntimeEnvironment.getApplication() as Application

    override fun before() {
        startDeviceServices()
        File("../stubs/server/data").copyRecursively(dataDir)
        // Plain HTTP only: these tests reach no fixed host, so port 443 stays free for others.
        server = StandInServer.start(dataDir, keyStore = null)
        app.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE).edit()
            .putString(AppConstants.PREF_API_MODE, AppConstants.PREF_API_MODE_FEATURE)
            .putString(AppConstants.API_MODE_FEATURE_DOMAIN, server.url)
            .commit()
        postApiConfig()
    }

    override fun after() {
        server.stop()
        dataDir.deleteRecursively()
    }

    /** Changes the data file [name] of the copy. */
    fun editJson(name: String, change: JsonObject.() -> Unit): JsonObject {
        val file = File(dataDir, name)
        val json = JsonParser.parseString(file.readText()).asJsonObject.apply(change)
        file.writeText(GsonBuilder().setPrettyPrinting().create().toJson(json))
        return json
    }

    /** Changes config.json and waits until the app has loaded it (the config reload the ApiConfigEvent starts). */
    fun loadConfig(change: JsonObject.() -> Unit) {
        val expected = AppGson.CUSTOM.fromJson(editJson("config.json", change), AppConfig::class.java)
        postApiConfig()
        assertTrue("the app loads the changed config", waitUntil { app.appConfig == expected })
    }

    private fun postApiConfig() {
        val (protocol, domain, station) = ApiInitializer.getCurrentApiParams(app)
        EventBus.getDefault().post(ApiConfigEvent(protocol, domain, station))
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }
}
