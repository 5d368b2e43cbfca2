/*
 * Checks that the api mode picked by a radio button in SettingsActivity takes effect at once and
 * also for the next start. chooseInSettings builds the settings screen, clicks a mode button and
 * can type a feature URL. The tests then call Api.getInstance().getAppConfig and the application's
 * weatherDataGetter and look at which hosts reached the rule's server. Other tests read
 * ApiInitializer.getCurrentApiParams, a Triple of scheme, domain and station.
 */
package com.torneren.android.app.activity.settings

import android.widget.EditText
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.Application
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.data.network.ApiInitializer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The api mode chosen in the settings: the running app follows it, and the next start (Application.initApi) uses it. */
@RunWith(RobolectricTestRunner::class)
class SettingsApiModeTest {

    @get:Rule
    val standIn = StandInRule()
    private val server get() = standIn.server
    /**
     * The cast to the app's Application gives access to weatherDataGetter, and it throws if the
     * running application is another class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Application

    private fun chooseInSettings(modeButton: Int, featureUrl: String? = null) {
        val settings = standIn.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<android.widget.RadioButton>(modeButton).performClick()
        // The URL is typed only when one is passed. With null, the feature field keeps what it
        // held.
        featureUrl?.let { settings.findViewById<EditText>(R.id.settingsFeatureUrl).setText(it) }
    }

    @Test
    fun `the running app's content and weather calls follow the mode chosen`() {
        chooseInSettings(R.id.settingsApiModeStage)
        // Stage mode is expected to make the config call fail, while the weather call is still
        // recorded by host and path.
        assertTrue(runBlocking { Api.getInstance().getAppConfig() } is Failure)
        runBlocking { app.weatherDataGetter.simple("62701") }
        // The list of requests is the failure message, so a miss shows every URL the server saw.
        assertTrue(server.requests.toString(), "stage.weather.example/api/v1/simple/62701" in server.requests)

        // feature mode, whose URL is still the stand-in's
        chooseInSettings(R.id.settingsApiModeFeature)
        // With the feature URL left as it was, the config call succeeds, and its name is checked.
        assertEquals("Channel 7 News", (runBlocking { Api.getInstance().getAppConfig() } as Success).data.name)
        runBlocking { app.weatherDataGetter.simple("62701") }
        assertTrue(server.requests.toString(), "feature.weather.example/api/v1/simple/62701" in server.requests)
    }

    @Test
    fun `qa mode makes the next start use the qa domain`() {
        chooseInSettings(R.id.settingsApiModeQa)
        // The second part of the Triple is the domain that the next start will use.
        assertEquals(app.getString(R.string.api_domain_qa), ApiInitializer.getCurrentApiParams(app).second)
    }

    @Test
    fun `feature mode without a usable URL falls back to prod`() {
        // "not a url" is not accepted as a feature URL, so all three parts are expected to be
        // prod's.
        chooseInSettings(R.id.settingsApiModeFeature, "not a url")
        assertEquals(Triple("https://", app.getString(R.string.api_domain_prod), app.getString(R.string.api_station)),
            ApiInitializer.getCurrentApiParams(app))
    }
}
