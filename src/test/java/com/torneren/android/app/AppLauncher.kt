package com.torneren.android.app

import androidx.recyclerview.widget.RecyclerView
import com.torneren.android.app.activity.SplashActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: Robolectric plays the device. It boots the Application of the
 * manifest, opens the launcher against the stand-in server, follows the app to the screen it opens
 * and prints what that screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @get:Rule
    val standIn = StandInRule()

    @Test
    fun start() {
        standIn.buildActivity(SplashActivity::class.java).setup()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = standIn.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
        val screen = activity.window.decorView
        // The main feed is shown once its list has units.
        standIn.waitUntil { (activity.findViewById<RecyclerView>(R.id.mainFeedRecycler)?.adapter?.itemCount ?: 0) > 0 }
        println("== ${activity.javaClass.simpleName}")
        shownTexts(screen).forEach { println(it) }
    }
}
