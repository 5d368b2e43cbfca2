/*
 * Tests AlertsActivity as it is reached from the alerts deeplink. openAlerts saves a zip as the
 * manually entered one, routes the link through NotificationRouterActivity, asserts that
 * AlertsActivity was started and builds it from that intent. One test expects zip 62701 to list a
 * single alert whose row shows or hides its details on each tap, with the arrow text switching
 * each time. The other test expects no rows and the empty message for 62629.
 */
package com.torneren.android.app.alertsScreen

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.activity.NotificationRouterActivity
import com.torneren.android.app.shownTexts
import com.torneren.android.app.utils.SharedPrefsUtils
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertsActivityTest {

    @get:Rule
    val standIn = StandInRule()

    /** Opens the alerts screen the way the "alerts" deeplink does. */
    private fun openAlerts(zip: String): AlertsActivity {
        // The link carries no zip, so the screen is expected to use this saved one.
        SharedPrefsUtils.setUserManuallyInputtedZipString(zip)
        val app = RuntimeEnvironment.getApplication()
        standIn.buildActivity(NotificationRouterActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("app://alerts"))).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AlertsActivity::class.java.name, next.component?.className)
        return standIn.buildActivity(AlertsActivity::class.java, next).setup().get()
    }

    @Test
    fun `the alerts of the active zip are listed, a tap shows and hides the details`() {
        val alerts = openAlerts("62701")
        val container = alerts.findViewById<LinearLayout>(R.id.alertsContainer)
        assertTrue(standIn.waitUntil { container.childCount > 0 })
        // shownTexts lists the visible texts in the container. While collapsed, only the title and
        // the down arrow show.
        assertEquals(listOf("Winter Storm Warning", alerts.getString(R.string.icon_down_arrow)), shownTexts(container))

        val row = container.getChildAt(0)
        row.performClick()
        // After one tap, the details row is visible and the arrow switches to up, followed by the
        // description and the issued and expiry times.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.alertDetailsRow).visibility)
        assertEquals(listOf("Winter Storm Warning", alerts.getString(R.string.icon_up_arrow),
                "Heavy snow expected. Total snow accumulations of four to six inches.",
                "Issued at: 2026-12-17T18:00:00Z", "Expires at: 2026-12-18T12:00:00Z"), shownTexts(container))
        row.performClick()
        // A second tap hides the details again.
        assertEquals(View.GONE, row.findViewById<View>(R.id.alertDetailsRow).visibility)
        // While rows are listed, the empty message stays hidden.
        assertEquals(View.GONE, alerts.findViewById<View>(R.id.alertsEmptyTV).visibility)
    }

    @Test
    fun `a zip without alerts says so`() {
        val alerts = openAlerts("62629")
        assertTrue(standIn.waitUntil { alerts.findViewById<View>(R.id.alertsEmptyTV).visibility == View.VISIBLE })
        // For a zip without alerts, no rows are added.
        assertEquals(0, alerts.findViewById<LinearLayout>(R.id.alertsContainer).childCount)
    }
}
