/*
 * Tests the closings screen as opened from the config menu's closings item through the app's
 * deeplinkSolver. For a zip entered by hand, the screen must list that zip's closings under the
 * server's message. With the server down, it must show the error view and no rows.
 */
package com.torneren.android.app.closingsScreen

import android.view.View
import android.widget.TextView
import com.elnefen.magnumapi.network.model.config.MenuType
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.Application
import com.torneren.android.app.shownTexts
import com.torneren.android.app.utils.MenuItemFinder
import com.torneren.android.app.utils.SharedPrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClosingsActivityTest {

    /** An activity to start screens from, as the app's menu and screens do. */
    private fun host(): android.app.Activity = standIn.buildActivity(android.app.Activity::class.java).setup().get()

    @get:Rule
    val standIn = StandInRule()

    /** Opens closings through the config menu's closings item. */
    private fun openClosings(): ClosingsActivity {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the loaded config has no closings item.
        val item = MenuItemFinder.getFirstMenuItemOfType(Application.INSTANCE.appConfig?.menu, MenuType.closings)!!
        Application.INSTANCE.deeplinkSolver.handleMenuItem(host(), item)
        // Robolectric records the start without running it, so the screen is built from the
        // recorded intent.
        return standIn.buildActivity(ClosingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun `closings of the active zip are listed with the server's message`() {
        // A manual zip makes the request go for 62629, which the message then names.
        SharedPrefsUtils.setUserManuallyInputtedZipString("62629")
        val closings = openClosings()
        val message = closings.findViewById<TextView>(R.id.closingsMessageTV)
        assertTrue(standIn.waitUntil { message.text.isNotEmpty() })
        assertEquals("1 closings near 62629", message.text.toString())
        assertEquals(listOf("Ball-Chatham Schools", "Two-hour delay", "Chatham, IL"),
                shownTexts(closings.findViewById(R.id.closingsContainer)))
        assertTrue("Closings" in shownTexts(closings.findViewById(R.id.appbar)))
    }

    @Test
    fun `a failed request shows the error view`() {
        // The server is stopped before the screen opens, so the closings request fails; the menu
        // item still comes from the config already in memory.
        standIn.server.stop()
        val closings = openClosings()
        assertTrue(standIn.waitUntil { closings.findViewById<View>(R.id.errorContainer).visibility == View.VISIBLE })
        assertEquals(emptyList<String>(), shownTexts(closings.findViewById(R.id.closingsContainer)))
    }
}
