/*
 * Decides when to open the location disclaimer screen. It compares the version the user agreed to,
 * kept in SharedPrefsUtils, with location_disclaimer_version from the app config. startMonitoring
 * hooks into activity lifecycle callbacks and the event bus. A qualifying activity resume runs one
 * check, after which shouldKeepChecking blocks further checks until the app is backgrounded or its
 * config is updated. Accepting stores the version and posts LocationDisclaimerAgreedEvent, which
 * FusedLocationApiHelper answers by starting location updates.
 */
package com.torneren.android.app.utils.location

import android.app.Activity
import android.app.Application
import com.elnefen.android.hub.androidutils.permissions.hasLocationPermissions
import com.torneren.android.app.activity.SplashActivity
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.df_onboarding.ui.OnboardingConversationActivity
import com.torneren.android.app.locationdisclaimer.LocationDisclaimerActivity
import com.torneren.android.app.support.events.AppConfigUpdatedEvent
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.LocationDisclaimerAgreedEvent
import com.torneren.android.app.support.events.postEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.support.events.unregisterFromEventBus
import com.torneren.android.app.utils.DefaultActivityLifecycleCallbacks
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Shows the Location Disclaimer to user whenever a new version is available and user has location permissions
 */
object LocationDisclaimerManager : Application.ActivityLifecycleCallbacks by DefaultActivityLifecycleCallbacks() {

    /**
     * Resolved on first access, so the application instance must exist before any callback or
     * check runs.
     */
    val app: com.torneren.android.app.application.Application by lazy {
        com.torneren.android.app.application.Application.INSTANCE
    }

    /**
     * Controls when we should check for new disclaimer versions to show.  Initialized to 'true' so we can do a check for disclaimers on first launch.
     */
    private var shouldKeepChecking = true

    /**
     * Example: agreed version 2 with config version 3 gives false. With no config the latest
     * becomes -1, so this is true unless the stored version is below -1.
     */
    val hasUserAcceptedDisclaimer: Boolean
        get() = !hasDisclaimersToShow()

    /**
     * Both the lifecycle callbacks and the event subscriptions depend on this call, and
     * stopMonitoring removes both.
     */
    @JvmStatic fun startMonitoring() {
        app.registerActivityLifecycleCallbacks(this)
        registerToEventBus()
    }

    @JvmStatic fun stopMonitoring() {
        app.unregisterActivityLifecycleCallbacks(this)
        unregisterFromEventBus()
    }

    override fun onActivityResumed(activity: Activity) {
        // Only location-permitted HTVActivity screens count. Splash, onboarding and the disclaimer
        // screen itself are skipped, so opening the disclaimer does not start another check.
        if (shouldKeepChecking && activity is HTVActivity && activity.hasLocationPermissions() &&
                activity !is SplashActivity && activity !is LocationDisclaimerActivity && activity !is OnboardingConversationActivity
        ) {
            checkDisclaimers()
        }
    }

    @Subscribe fun onAppBackground(event: AppStateEvent.OnAppBackgroundedEvent) {
        // Re-arms the check for the next qualifying resume after returning to the foreground.
        shouldKeepChecking = true
    }

    /**
     * A new config may raise location_disclaimer_version, so the next resume checks again.
     */
    @Subscribe fun onAppConfigUpdated(event: AppConfigUpdatedEvent) {
        shouldKeepChecking = true
    }

    private fun checkDisclaimers() {
        Timber.tag(LOG_TAG)
        Timber.i("checking if we need to show a location disclaimer update")
        // Cleared before comparing, so one resume uses up the check even when nothing needs
        // showing.
        shouldKeepChecking = false
        if (hasDisclaimersToShow()) {
            showLocationDisclaimer()
        }
    }

    private fun hasDisclaimersToShow(): Boolean {
        val agreedToLocationDisclaimerVersion = SharedPrefsUtils.agreedToLocationDisclaimerVersion
        // Falls back to -1 when appConfig (or its version) is null.
        val latestVersion = app.appConfig?.location_disclaimer_version ?: -1
        return agreedToLocationDisclaimerVersion < latestVersion
    }

    private fun showLocationDisclaimer() {
        Timber.tag(LOG_TAG)
        Timber.i("preparing to show location disclaimer")
        // Started with the application context rather than the resumed activity.
        Navigator.startLocationDisclaimerActivity(app)
    }

    fun onUserAcceptedLocationDisclaimer(version: Int) {
        Timber.tag(LOG_TAG)
        Timber.i("onUserAcceptedLocationDisclaimer: version $version")
        // Storing the version makes hasDisclaimersToShow false until the config raises it again.
        SharedPrefsUtils.agreedToLocationDisclaimerVersion = version
        postEvent(LocationDisclaimerAgreedEvent())
    }
}
