package com.torneren.android.app.alertsScreen

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVMainAppbarActivity
import com.torneren.android.app.utils.location.ActiveZipTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Weather alerts for the active zip, one AlertItemViewHolder row each.
 */
class AlertsActivity : HTVMainAppbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
        setupNativeScreenFromIntent()

        findViewById<View>(R.id.errorContainer).setOnClickListener { loadAlerts() }
        loadAlerts()
    }

    private fun loadAlerts() = launch(Dispatchers.Main) {
        findViewById<View>(R.id.errorContainer).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val result = app.weatherDataGetter.getAlerts(ActiveZipTracker.getActiveZip())
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        when (result) {
            is Success -> {
                val alerts = result.data.alerts.orEmpty()
                val container = findViewById<LinearLayout>(R.id.alertsContainer)
                container.removeAllViews()
                alerts.forEach { alert ->
                    container.addView(AlertItemViewHolder.create(container).apply { setup(alert) }.containerView)
                }
                findViewById<TextView>(R.id.alertsEmptyTV).visibility = if (alerts.isEmpty()) View.VISIBLE else View.GONE
            }
            is Failure -> findViewById<View>(R.id.errorContainer).visibility = View.VISIBLE
        }
        sendScreenViewAnalytics()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onOptionsItemSelected(item)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
