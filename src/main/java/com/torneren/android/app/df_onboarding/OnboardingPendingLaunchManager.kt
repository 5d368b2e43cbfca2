package com.torneren.android.app.df_onboarding

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import com.torneren.android.app.activity.SplashActivity
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.df_onboarding.ui.OnboardingConversationActivity
import com.torneren.android.app.locationdisclaimer.LocationDisclaimerActivity
import com.torneren.android.app.support.events.AppConfigUpdatedEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.DefaultActivityLifecycleCallbacks
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Launches the onboarding conversation that is pending: on the app's first launch, when the config
 * enables onboarding, the conversation starting with the [WELCOME_EVENT] is pending until it is
 * shown over the first screen the user gets to.
 */
object OnboardingPendingLaunchManager : android.app.Application.ActivityLifecycleCallbacks by DefaultActivityLifecycleCallbacks() {

    const val WELCOME_EVENT = "WELCOME"

    val app: com.torneren.android.app.application.Application by lazy {
        com.torneren.android.app.application.Application.INSTANCE
    }

    private val prefs: SharedPreferences
        get() = app.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE)

    /**
     * The event of the pending conversation; empty once it was shown, null before one was pending.
     */
    private var pendingEvent: String?
        get() = prefs.getString(AppConstants.PREF_PENDING_ONBOARDING_EVENT, null)
        set(value) = prefs.edit().putString(AppConstants.PREF_PENDING_ONBOARDING_EVENT, value).apply()

    @JvmStatic fun startMonitoring() {
        app.registerActivityLifecycleCallbacks(this)
        registerToEventBus()
    }

    @Subscribe(sticky = true)
    fun onAppConfigUpdated(event: AppConfigUpdatedEvent) {
        if (event.appConfig.dialogflow_onboarding_enabled && pendingEvent == null &&
                prefs.getBoolean(AppConstants.IS_APP_FIRST_LAUNCH, true)) {
            pendingEvent = WELCOME_EVENT
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val event = pendingEvent
        if (activity is HTVActivity && activity !is SplashActivity && activity !is LocationDisclaimerActivity &&
                activity !is OnboardingConversationActivity && !event.isNullOrEmpty() &&
                app.appConfig?.dialogflow_onboarding_enabled == true) {
            Timber.tag(LOG_TAG).i("launching the pending onboarding conversation: $event")
            Navigator.startOnboardingConversationActivity(activity, false, event)
        }
    }

    /**
     * The pending conversation was shown, so it is no longer pending.
     */
    fun onOnboardingShown() {
        pendingEvent = ""
    }
}
