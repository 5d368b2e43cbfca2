package com.torneren.android.app

import com.elnefen.magnumapi.network.gson.AppGson
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torneren.android.app.application.Application
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/**
 * Like [StandInRule], but the stand-in server serves a copy of stubs/server/data that a test may
 * change ([editJson]); [loadConfig] makes the running app load the copy's changed config.
 */
class OwnDataStandIn : StandInRule(Files.createTempDirectory("standin-data").toFile(), https = false) {
    val app: Application get() = RuntimeEnvironment.getApplication() as Application

    override fun before() {
        File("../stubs/server/data").copyRecursively(dataDir)
        super.before()
    }

    override fun after() {
        super.after()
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
}
