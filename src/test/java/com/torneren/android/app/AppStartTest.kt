package com.torneren.android.app

import androidx.recyclerview.widget.RecyclerView
import com.torneren.android.app.activity.SplashActivity
import com.torneren.android.app.feed.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val standIn = StandInRule()

    @Test
    fun `the launcher opens the main feed with the stand-in's units`() {
        standIn.buildActivity(SplashActivity::class.java).setup()
        // Robolectric only records the started intent, so it is read here and built by hand below.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)

        // Passing the recorded intent lets MainActivity see what the splash put into it.
        val main = standIn.buildActivity(MainActivity::class.java, next).setup().get()
        val recycler = main.findViewById<RecyclerView>(R.id.mainFeedRecycler)
        assertTrue(standIn.waitUntil { (recycler.adapter?.itemCount ?: 0) > 0 })
        // The feed fills asynchronously, so each check polls the main looper through waitUntil
        // until the story title is among the shown texts.
        assertTrue(standIn.waitUntil { "City council approves new downtown bridge" in shownTexts(recycler) })
    }
}
