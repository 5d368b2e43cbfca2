/*
 * Tracks whether the app as a whole is in the foreground by listening to every activity's
 * lifecycle, and posts foregrounded and backgrounded events on the event bus. A pause only counts
 * as going to the background if no activity resumes within 500 ms, so moving between activities
 * raises no event. init must run first, both to register the callbacks and to subscribe to the
 * permission events. Those events set a flag that stops the background transition while the app is
 * away asking for permissions. activeActivity holds the resumed HTVActivity, if any, and is
 * cleared on every pause.
 */
package com.torneren.android.app.utils

import android.app.Activity
import android.app.Application
import android.os.Handler
import com.google.android.gms.ads.AdActivity
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.logEventReceived
import com.torneren.android.app.support.events.postEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

object Foreground : Application.ActivityLifecycleCallbacks by DefaultActivityLifecycleCallbacks() {

    private val CHECK_DELAY_MS: Long = 500

    @JvmStatic
    var isForeground = false
        private set

    private var paused: Boolean = true
    private var leftAppToAskPermission: Boolean = false

    /**
     * The no-argument Handler posts to the looper of the thread that first touches this object.
     */
    private val handler = Handler()
    private var check: Runnable? = null

    var activeActivity: HTVActivity? = null
        @JvmStatic get
        private set

    @Subscribe
    fun onAppLeftForPermissions(event: AppStateEvent.OnAppLeftForPermissionsEvent) {
        logEventReceived(event)
        leftAppToAskPermission = true
    }

    @Subscribe
    fun onAppReturnedFromPermissions(event: AppStateEvent.OnAppReturnedFromPermissionsEvent) {
        logEventReceived(event)
        leftAppToAskPermission = false
    }

    @JvmStatic
    fun init(application: com.torneren.android.app.application.Application) {
        application.registerActivityLifecycleCallbacks(this)
        registerToEventBus()
    }

    override fun onActivityResumed(activity: Activity) {
        if(activity is HTVActivity) {
            activeActivity = activity
        }
        paused = false
        val wasBackground = !isForeground
        isForeground = true

        // Cancels any pending background check. For example, if activity A pauses and activity B
        // resumes 200 ms later, A's check never runs and isForeground stays true.
        check?.let { handler.removeCallbacks(it) }

        if (wasBackground) {
            Timber.tag(LOG_TAG)
            Timber.v("went foreground")
            postEvent(AppStateEvent.OnAppForegroundedEvent())
        } else {
            Timber.tag(LOG_TAG)
            Timber.v("still foreground")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        activeActivity = null
        paused = true

        check?.let { handler.removeCallbacks(it) }
        val runnable = Runnable {
            // The check re-reads the shared flags when it fires, so a resume or permission event
            // that arrives during the delay still prevents the background event.
            if (isForeground && paused && !leftAppToAskPermission) {
                isForeground = false
                Timber.tag(LOG_TAG)
                Timber.v("went background")
                postEvent(AppStateEvent.OnAppBackgroundedEvent())

            } else {
                Timber.tag(LOG_TAG)
                Timber.v("still foreground")
            }
        }
        check = runnable
        handler.postDelayed(runnable, CHECK_DELAY_MS)
    }

    override fun onActivityStopped(activity: Activity) {

        // Every stopped AdActivity is finished, so ad screens do not stay on the back stack.
        if(activity is AdActivity){
            activity.finish()
        }
    }
}
