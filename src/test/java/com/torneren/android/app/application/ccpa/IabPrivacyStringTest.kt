package com.torneren.android.app.application.ccpa

import android.content.Context
import com.appboy.Appboy
import com.google.gson.JsonArray
import com.torneren.android.app.OwnDataStandIn
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.utils.SharedPrefsUtils
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * On foreground the app asks the config's CCPA endpoint (the stand-in server's ccpa/status, which
 * answers from ccpa.json) whether this device opted out of sale, and saves the IAB US privacy string.
 */
@RunWith(RobolectricTestRunner::class)
class IabPrivacyStringTest {

    @get:Rule
    val standIn = OwnDataStandIn()

    private val app get() = standIn.app
    private val deviceId get() = Appboy.getInstance(app).deviceId

    private fun savedString(): String? =
        app.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE).getString(AppConstants.PREF_IAB_US_PRIVACY, null)

    /** The config asks for the status; ccpa.json lists [optedOut] devices. */
    private fun askCcpa(vararg optedOut: String) {
        File(standIn.dataDir, "ccpa.json").writeText("""{"opted_out": ${JsonArray().apply { optedOut.forEach { add(it) } }}}""")
        standIn.loadConfig {
            addProperty("dp_cf", true)
            addProperty("dp_cf_url", standIn.server.url + "ccpa/status")
        }
    }

    /** Foregrounds the app after a stale string was saved; true once the saved string is [expected]. */
    private fun foregroundSaves(expected: String?): Boolean {
        SharedPrefsUtils.saveIABUSPrivacyString("stale")
        app.onAppForegrounded(AppStateEvent.OnAppForegroundedEvent())
        return standIn.waitUntil { savedString() == expected }
    }

    @Test
    fun `an opted-out device gets 1YYY`() {
        askCcpa("another-device", deviceId)
        assertTrue(foregroundSaves("1YYY"))
    }

    @Test
    fun `a device that did not opt out gets 1YNY`() {
        askCcpa("another-device")
        assertTrue(foregroundSaves("1YNY"))
    }

    @Test
    fun `no string when the config does not ask`() {
        File(standIn.dataDir, "ccpa.json").writeText("""{"opted_out": ["$deviceId"]}""")
        standIn.loadConfig { addProperty("dp_cf", false); addProperty("dp_cf_url", standIn.server.url + "ccpa/status") }
        assertTrue(foregroundSaves(null))
    }
}
