/*
 * Tests how AppConfigManager chooses and reacts to the app config. A copy in the app's files
 * directory must win over the bundled asset of the same name, and an android_min above the running
 * version must start SunsetActivity. A config changed on the server must be fetched when
 * SplashActivity comes up. Tests that read started activities first clear Robolectric's queue of
 * recorded intents, so only starts caused by the test are seen.
 */
package com.torneren.android.app.application.appconfig

import com.google.gson.JsonParser
import com.torneren.android.app.OwnDataStandIn
import com.torneren.android.app.activity.SplashActivity
import com.torneren.android.app.activity.SunsetActivity
import com.torneren.android.app.feed.main.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppConfigManagerTest {

    @get:Rule
    val standIn = OwnDataStandIn()

    private val app = RuntimeEnvironment.getApplication()

    /** Saves the baked-in config, with [name] and [androidMin], as the device's copy. */
    private fun storeOnDevice(name: String, androidMin: String) {
        // Starts from the bundled asset, so every other field stays valid and only the name and
        // android_min differ.
        val config = app.assets.open(AppConfigRepoImpl.CONFIG_FILE_NAME).reader().use { JsonParser.parseReader(it).asJsonObject }
        config.addProperty("name", name)
        config.getAsJsonObject("platform_support").addProperty("android_min", androidMin)
        File(app.filesDir, AppConfigRepoImpl.CONFIG_FILE_NAME).writeText(config.toString())
    }

    @Test
    fun `the config saved on the device wins over the baked-in file`() {
        storeOnDevice("Device copy", "5.0.0")
        val manager = AppConfigManager(app).apply { initialize() }
        assertEquals("Device copy", manager.config?.name)
    }

    @Test
    fun `a config that needs a newer version opens the sunset screen, and one this version meets does not`() {
        shadowOf(app).clearNextStartedActivities()
        storeOnDevice("Supported", "5.6.36")
        AppConfigManager(app).initialize()
        // 5.6.36 is met and starts nothing; 5.7.0 is not met and starts SunsetActivity.
        assertNull(shadowOf(app).nextStartedActivity)

        storeOnDevice("Unsupported", "5.7.0")
        AppConfigManager(app).initialize()
        assertEquals(SunsetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun `a config changed on the server is loaded when the app comes to the foreground`() {
        standIn.loadConfig { addProperty("name", "Channel 7 Springfield") }
        // The served config.json changes after loadConfig, so only a fetch made as SplashActivity
        // comes up can bring in the new name.
        standIn.editJson("config.json") { addProperty("name", "Channel 7 Capital") }
        standIn.buildActivity(SplashActivity::class.java).setup()
        assertTrue(standIn.waitUntil { standIn.app.appConfig?.name == "Channel 7 Capital" })
    }

    @Test
    fun `a server config that drops this version opens the sunset screen, and the launcher then opens no main feed`() {
        shadowOf(app).clearNextStartedActivities()
        standIn.loadConfig { getAsJsonObject("platform_support").addProperty("android_min", "5.7.0") }
        // The sunset screen starts as soon as loadConfig applies the raised android_min, before
        // any screen is built.
        assertEquals(SunsetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        standIn.buildActivity(SplashActivity::class.java).setup()
        // Drains every recorded intent; nextStartedActivity gives null when none is left, which
        // ends the sequence.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), MainActivity::class.java.name in started)
    }
}
