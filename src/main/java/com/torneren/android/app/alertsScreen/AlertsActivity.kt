/*
 * Loads the alerts for the active zip through loadNativeScreen and rebuilds the list from each
 * result, showing an empty-state text when there are none.
 */
package com.torneren.android.app.alertsScreen

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVMainAppbarActivity
import com.torneren.android.app.utils.location.ActiveZipTracker

/**
 * Weather alerts for the active zip, one AlertItemViewHolder row each.
 */
class AlertsActivity : HTVMainAppbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
        setupNativeScreenFromIntent()

        loadNativeScreen({ app.weatherDataGetter.getAlerts(ActiveZipTracker.getActiveZip()) }) { data ->
            val alerts = data.alerts.orEmpty()
            val container = findViewById<LinearLayout>(R.id.alertsContainer)
            // Cleared on each delivery so that a repeated load replaces the rows instead of adding
            // to them.
            container.removeAllViews()
            alerts.forEach { alert ->
                container.addView(AlertItemViewHolder.create(container).apply { setup(alert) }.containerView)
            }
            // A null alerts list counts as empty and shows the message.
            findViewById<TextView>(R.id.alertsEmptyTV).visibility = if (alerts.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes this screen instead of going to a parent, and returns true to consume the
        // event.
        if (item.itemId == android.R.id.home) {
            super.onOptionsItemSelected(item)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
