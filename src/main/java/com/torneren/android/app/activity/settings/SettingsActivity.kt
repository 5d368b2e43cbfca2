/*
 * Builds the settings screen in onCreate and wires each control to a shared preference or to
 * another screen. Changing the api mode or the feature URL saves the preference first and then
 * calls applyApiMode, which pushes the current API params to the running app. The follow-me label
 * is refreshed in onResume, so it shows changes made on the screen that its row opens.
 */
package com.torneren.android.app.activity.settings

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import com.torneren.android.app.R
import com.torneren.android.app.activity.HtvWebViewActivity
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.data.network.ApiInitializer
import com.torneren.android.app.support.events.ApiConfigEvent
import com.torneren.android.app.support.events.postEvent
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.setVisible

/**
 * The app's settings: the api mode (with the URL of feature mode), which the running app follows at
 * once and its next start uses; follow-me weather, push and severe weather settings; the CCPA page
 * when the config enables it; the app version.
 */
class SettingsActivity : HTVActivity() {

    /**
     * Maps each api mode preference value to its radio button id. The checked-change listener
     * looks up the reverse, so every button in the group must appear here, or first throws.
     */
    private val apiModeButtons = mapOf(
        AppConstants.PREF_API_MODE_PROD to R.id.settingsApiModeProd,
        AppConstants.PREF_API_MODE_QA to R.id.settingsApiModeQa,
        AppConstants.PREF_API_MODE_STAGE to R.id.settingsApiModeStage,
        AppConstants.PREF_API_MODE_FEATURE to R.id.settingsApiModeFeature
    )

    /**
     * A getter, so each access fetches the preferences anew instead of holding them.
     */
    private val prefs
        get() = getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE)

    /**
     * lateinit: it is set in onCreate and read in onResume, which always comes after onCreate.
     */
    private lateinit var followMeState: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val featureUrl = findViewById<EditText>(R.id.settingsFeatureUrl)
        // The stored URL is filled in before the watcher is attached, so loading it neither saves
        // it back nor repoints the app.
        featureUrl.setText(prefs.getString(AppConstants.API_MODE_FEATURE_DOMAIN, ""))
        featureUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                prefs.edit().putString(AppConstants.API_MODE_FEATURE_DOMAIN, s.toString().trim()).apply()
                applyApiMode()
            }
        })

        val apiMode = SharedPrefsUtils.getApiMode()
        featureUrl.setVisible(apiMode == AppConstants.PREF_API_MODE_FEATURE)
        findViewById<RadioGroup>(R.id.settingsApiMode).apply {
            // check runs before the listener is set, so showing the stored mode writes nothing. A
            // mode missing from the map shows prod checked without storing prod.
            check(apiModeButtons[apiMode] ?: R.id.settingsApiModeProd)
            setOnCheckedChangeListener { _, checkedId ->
                val mode = apiModeButtons.entries.first { it.value == checkedId }.key
                prefs.edit().putString(AppConstants.PREF_API_MODE, mode).apply()
                featureUrl.setVisible(mode == AppConstants.PREF_API_MODE_FEATURE)
                applyApiMode()
            }
        }

        followMeState = findViewById(R.id.settingsFollowMeState)
        // The follow-me and severe weather rows both open the severe weather alerts screen.
        findViewById<TextView>(R.id.settingsFollowMe).setOnClickListener {
            Navigator.startSevereWeatherAlertsActivity(this)
        }
        findViewById<TextView>(R.id.settingsPush).setOnClickListener {
            Navigator.startPushSettingsActivity(this)
        }
        findViewById<TextView>(R.id.settingsSevereWeather).setOnClickListener {
            Navigator.startSevereWeatherAlertsActivity(this)
        }

        val config = app.appConfig
        findViewById<TextView>(R.id.settingsCcpa).apply {
            // The Android-specific CCPA URL wins over the general one. The row shows only when
            // ccpa_enabled is true and the chosen URL is non-blank; for example, ccpa_appurldroid
            // null with ccpa_appurl "" hides it.
            val ccpaUrl = config?.ccpa_appurldroid ?: config?.ccpa_appurl
            setVisible(config?.ccpa_enabled == true && !ccpaUrl.isNullOrBlank())
            // The nav text wins over the link text, and the same text becomes the web view's
            // title.
            text = config?.ccpa_navtext ?: config?.ccpa_linktext
            setOnClickListener {
                Navigator.startWebViewActivity(this@SettingsActivity, text.toString(), HtvWebViewActivity.Type.URL, ccpaUrl)
            }
        }

        findViewById<TextView>(R.id.settingsVersion).text =
            getString(R.string.settings_version, packageManager.getPackageInfo(packageName, 0).versionName)
    }

    /** Points the running app's content and weather APIs at the api mode of the settings. */
    private fun applyApiMode() {
        // Takes the protocol, domain and station for the current preferences, posts them as an
        // ApiConfigEvent, and then sets the weather getter to the same mode.
        val (protocol, domain, station) = ApiInitializer.getCurrentApiParams(this)
        postEvent(ApiConfigEvent(protocol, domain, station))
        app.weatherDataGetter.setApiMode(SharedPrefsUtils.getApiMode())
    }

    override fun onResume() {
        super.onResume()
        followMeState.setText(if (SharedPrefsUtils.isFollowMeEnabled()) R.string.settings_on else R.string.settings_off)
    }
}
