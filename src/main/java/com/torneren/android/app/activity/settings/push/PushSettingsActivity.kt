/*
 * Binds the push settings screen to the app prefs file. Each switch writes its boolean key as soon
 * as it changes, and the time buttons write the quiet start or end time. The quiet hours text is
 * then read back through SharedPrefsUtils. On API 26 and up, the in-app section is hidden and a
 * button opens the system settings for the general notification channel.
 */
package com.torneren.android.app.activity.settings.push

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateFormat
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.HtvDateUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.setVisible
import java.util.Locale

/**
 * Push on/off, sound, vibrate and quiet hours. From Android O, push, sound and vibrate belong to
 * the notification channel, so the system's channel settings are offered instead of those three.
 */
class PushSettingsActivity : HTVActivity() {

    /**
     * Created on first use, which comes after onCreate, so the activity's context is ready by
     * then.
     */
    private val prefs by lazy { getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE) }

    private lateinit var quietHoursText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_settings)
        setTitle(R.string.push_settings_title)

        // Notification channels exist from API 26 (O). Only one of the two sections is shown.
        val hasChannels = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        findViewById<View>(R.id.pushSettings_inAppSettings).setVisible(!hasChannels)
        findViewById<View>(R.id.pushSettings_systemSettingsBt).apply {
            setVisible(hasChannels)
            setOnClickListener { openChannelSettings() }
        }

        // Each switch starts from the SharedPrefsUtils getter and writes to the AppConstants key
        // passed with it.
        bindSwitch(R.id.pushSettings_enabledSwitch, AppConstants.CORE_PUSH_ENABLED, SharedPrefsUtils.isPushEnabled())
        bindSwitch(R.id.pushSettings_soundSwitch, AppConstants.CORE_PUSH_SOUND_ENABLED, SharedPrefsUtils.isPushSoundEnabled())
        bindSwitch(R.id.pushSettings_vibrateSwitch, AppConstants.CORE_PUSH_VIBRATE_ENABLED, SharedPrefsUtils.isPushVibrateEnabled())
        bindSwitch(R.id.pushSettings_quietModeSwitch, AppConstants.CORE_PUSH_QUIET_MODE_ENABLED, SharedPrefsUtils.getPushQuietModeEnabled())

        quietHoursText = findViewById(R.id.pushSettings_quietHoursText)
        updateQuietHoursText()
        findViewById<View>(R.id.pushSettings_quietStartBt).setOnClickListener {
            pickTime(AppConstants.CORE_PUSH_QUIET_START_TIME, SharedPrefsUtils.getStartTimePush())
        }
        findViewById<View>(R.id.pushSettings_quietEndBt).setOnClickListener {
            pickTime(AppConstants.CORE_PUSH_QUIET_END_TIME, SharedPrefsUtils.getEndTimePush())
        }

        findViewById<View>(R.id.pushSettings_customizeBt).setOnClickListener {
            Navigator.startPushCustomizeActivity(this)
        }
        findViewById<View>(R.id.pushSettings_severeWeatherBt).setOnClickListener {
            Navigator.startSevereWeatherAlertsActivity(this)
        }
    }

    private fun bindSwitch(id: Int, key: String, checked: Boolean) {
        findViewById<CompoundButton>(id).apply {
            // Checked before the listener is attached, so showing the stored value does not write
            // it back.
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked ->
                prefs.edit().putBoolean(key, isChecked).apply()
            }
        }
    }

    /**
     * Times are stored as "HH:mm", the form the quiet hours check parses.
     */
    private fun pickTime(key: String, current: String) {
        // Parses the stored time for the dialog's start. "22:30" gives 22 and 30. An empty string
        // splits to one part that is not a number, leaves an empty list and opens at 00:00.
        val parts = current.split(":").mapNotNull { it.toIntOrNull() }
        val hour = parts.getOrNull(0) ?: 0
        val minute = parts.getOrNull(1) ?: 0
        TimePickerDialog(this, { _, pickedHour, pickedMinute ->
            prefs.edit().putString(key, String.format(Locale.US, "%02d:%02d", pickedHour, pickedMinute)).apply()
            updateQuietHoursText()
        }, hour, minute, DateFormat.is24HourFormat(this)).show()
    }

    private fun updateQuietHoursText() {
        quietHoursText.text = HtvDateUtils.getStringTimeFormat(this, SharedPrefsUtils.getStartTimePush(), SharedPrefsUtils.getEndTimePush())
    }

    private fun openChannelSettings() {
        // The channel settings action and channel id extra exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startActivity(Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, AppConstants.GENERAL_NOTIFICATION_CHANNEL)
            })
        }
    }
}
