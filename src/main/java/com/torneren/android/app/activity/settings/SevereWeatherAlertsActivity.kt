/*
 * Holds the three severe weather alert switches and follows each one from click to stored setting.
 * A click goes to onToggled, which either turns the alert off at once or, after checking
 * notifications, asks for location permissions. The result returns through
 * onLocationPermissionRequestFinished, which stores the setting, updates the Braze attributes and,
 * for storm approaching and lightning nearby, waits for the TWC registration. The request code
 * names the alert along the whole path, and onResume reloads every switch from SharedPrefsUtils.
 */
package com.torneren.android.app.activity.settings

import android.os.Bundle
import android.text.Html
import android.widget.CompoundButton
import android.widget.TextView
import com.elnefen.android.hub.androidutils.permissions.hasLocationAndBackgroundLocationPermissions
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.TwcUtils
import com.torneren.android.app.utils.kotlinextensions.setVisible
import com.torneren.android.app.utils.notification.isPushEnabled
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Toggles for follow-me weather, storm approaching and lightning nearby. Turning one on needs
 * notifications and location (also in the background); storm approaching and lightning nearby are
 * also registered with TWC, and turned off again if that fails.
 */
class SevereWeatherAlertsActivity : HTVActivity() {

    /**
     * Assigned in onCreate before any listener or onResume can read them.
     */
    private lateinit var followMeSwitch: CompoundButton
    private lateinit var stormApproachingSwitch: CompoundButton
    private lateinit var lightningNearbySwitch: CompoundButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_severe_weather_alerts)
        setTitle(R.string.severe_weather_alerts_title)

        followMeSwitch = findViewById(R.id.severeWeather_followMeSwitch)
        stormApproachingSwitch = findViewById(R.id.severeWeather_stormApproachingSwitch)
        lightningNearbySwitch = findViewById(R.id.severeWeather_lightningNearbySwitch)

        // The explainer may be missing from the config: orEmpty gives Html.fromHtml a string, and
        // the view is hidden when the text is null or blank.
        val explainer = app.appConfig?.alerts_weather_explainer
        findViewById<TextView>(R.id.severeWeather_explainer).apply {
            text = Html.fromHtml(explainer.orEmpty())
            setVisible(!explainer.isNullOrBlank())
        }

        // These are click listeners rather than check listeners. CompoundButton flips its state
        // before click listeners run, so isChecked already holds the new state. Setting isChecked
        // in code, as onResume and the failure paths do, fires no click and so cannot start the
        // flow again.
        followMeSwitch.setOnClickListener {
            onToggled(followMeSwitch, R.string.location_reason_follow_me, REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_FOLLOW_ME)
        }
        stormApproachingSwitch.setOnClickListener {
            onToggled(stormApproachingSwitch, R.string.location_reason_storm_approaching, REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_STORM_APPROACHING)
        }
        lightningNearbySwitch.setOnClickListener {
            onToggled(lightningNearbySwitch, R.string.location_reason_lightning_nearby, REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_LIGHTNING_NEARBY)
        }
    }

    override fun onResume() {
        super.onResume()
        // The app may have turned these off while away (revoked permissions or notifications).
        followMeSwitch.isChecked = SharedPrefsUtils.isFollowMeEnabled()
        stormApproachingSwitch.isChecked = SharedPrefsUtils.isStormApproachingEnabled()
        lightningNearbySwitch.isChecked = SharedPrefsUtils.isLightningNearbyEnabled()
    }

    /**
     * requestCode picks the alert here and again in turnOff, getToggle and the permission
     * callback, so all four must use the same three constants.
     */
    private fun onToggled(toggle: CompoundButton, requestReason: Int, requestCode: Int) {
        if (!toggle.isChecked) {
            turnOff(requestCode)
            return
        }

        // If push is off for the general channel, the switch is reset, nothing is stored and no
        // permission is asked for.
        if (!isPushEnabled(AppConstants.GENERAL_NOTIFICATION_CHANNEL)) {
            toggle.isChecked = false
            showHtvToast(R.string.severe_weather_push_disabled)
            return
        }

        // Comes back through onLocationPermissionRequestFinished with the same request code.
        askForLocationPermissionsWithRationaleIfNeeded(requestReason, requestCode, true)
    }

    override fun onLocationPermissionRequestFinished(requestCode: Int) {
        // If either permission is missing, the switch that asked is unchecked and nothing is
        // stored.
        if (!hasLocationAndBackgroundLocationPermissions()) {
            getToggle(requestCode)?.isChecked = false
            return
        }

        when (requestCode) {
            REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_FOLLOW_ME -> {
                // The pref is written before refreshUserSevereWeatherZips because that method
                // reads isFollowMeEnabled to decide whether to add the follow-me zip.
                SharedPrefsUtils.setFollowMeEnabled(true)
                HTVEventTrackingUtils.setFollowMeWeatherOn(this, true)
                HTVEventTrackingUtils.refreshUserSevereWeatherZips(this)
            }
            // The switch stays checked while registration runs. The result then sets the pref, the
            // Braze attribute and the switch together on the main thread. A failed registration
            // unchecks the switch and shows a toast.
            REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_STORM_APPROACHING -> launch {
                val registered = TwcUtils.registerForStormApproaching()
                withContext(Dispatchers.Main) {
                    SharedPrefsUtils.setStormApproachingEnabled(registered)
                    HTVEventTrackingUtils.setStormApproachingOn(registered)
                    onRegistered(stormApproachingSwitch, registered)
                }
            }
            REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_LIGHTNING_NEARBY -> launch {
                val registered = TwcUtils.registerForNearbyLightning()
                withContext(Dispatchers.Main) {
                    SharedPrefsUtils.setLightningNearbyEnabled(registered)
                    HTVEventTrackingUtils.setLightningNearbyOn(registered)
                    onRegistered(lightningNearbySwitch, registered)
                }
            }
        }
    }

    private fun onRegistered(toggle: CompoundButton, registered: Boolean) {
        toggle.isChecked = registered
        if (!registered) {
            showHtvToast(R.string.severe_weather_registration_failed)
        }
    }

    /**
     * Turning off needs no permission check, and the setting is stored at once. The unregister
     * calls run in the background and their results are not read, so the pref stays off whatever
     * they return.
     */
    private fun turnOff(requestCode: Int) {
        when (requestCode) {
            REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_FOLLOW_ME -> {
                SharedPrefsUtils.setFollowMeEnabled(false)
                HTVEventTrackingUtils.setFollowMeWeatherOn(this, false)
                HTVEventTrackingUtils.refreshUserSevereWeatherZips(this)
            }
            REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_STORM_APPROACHING -> {
                SharedPrefsUtils.setStormApproachingEnabled(false)
                HTVEventTrackingUtils.setStormApproachingOn(false)
                launch { TwcUtils.unregisterForStormApproaching() }
            }
            REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_LIGHTNING_NEARBY -> {
                SharedPrefsUtils.setLightningNearbyEnabled(false)
                HTVEventTrackingUtils.setLightningNearbyOn(false)
                launch { TwcUtils.unregisterForNearbyLightning() }
            }
        }
    }

    /**
     * Any other request code gives null, so the ?. in the permission callback leaves every switch
     * unchanged.
     */
    private fun getToggle(requestCode: Int): CompoundButton? = when (requestCode) {
        REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_FOLLOW_ME -> followMeSwitch
        REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_STORM_APPROACHING -> stormApproachingSwitch
        REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_LIGHTNING_NEARBY -> lightningNearbySwitch
        else -> null
    }
}
