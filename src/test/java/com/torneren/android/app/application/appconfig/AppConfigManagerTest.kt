package com.torneren.android.app.application.appconfig

import com.google.gson.JsonParser
import com.torneren.android.app.AppRule
import com.torneren.android.app.activity.SunsetActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppConfigManagerTest {

    @get:Rule
    val appRule = AppRule()

    private val app = RuntimeEnvironment.getApplication()

    /** Saves the baked-in config, with [name] and [androidMin], as the device's copy. */
    private fun storeOnDevice(name: String, androidMin: String) {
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
        assertNull(shadowOf(app).nextStartedActivity)

        storeOnDevice("Unsupported", "5.7.0")
        AppConfigManager(app).initialize()
        assertEquals(SunsetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
