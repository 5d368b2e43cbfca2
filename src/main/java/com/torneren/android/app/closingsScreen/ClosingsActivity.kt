/*
 * Sets up a native screen from the launching intent and loads closings through the base activity's
 * loadNativeScreen, which hands the data to showClosings. The zip is asked of ActiveZipTracker
 * when the load lambda runs. showClosings shows the search message and flattens the data into one
 * row per institution, across all closing groups in order.
 */
package com.torneren.android.app.closingsScreen

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import com.elnefen.magnumapi.network.model.data.ClosingsData
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVMainAppbarActivity
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.location.ActiveZipTracker

/**
 * School and business closings (Api.getClosings) for the active zip, grouped by letter.
 */
class ClosingsActivity : HTVMainAppbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_closings)
        setupNativeScreenFromIntent()

        loadNativeScreen({ Api.getInstance().getClosings(ActiveZipTracker.getActiveZip()) }, ::showClosings)
    }

    private fun showClosings(data: ClosingsData) {
        findViewById<TextView>(R.id.closingsMessageTV).text = data.searchMessage
        val container = findViewById<LinearLayout>(R.id.closingsContainer)
        // Cleared so a reload does not duplicate rows.
        container.removeAllViews()
        data.closings.forEach { closing ->
            closing.institutions.forEach { institution ->
                val row = container.inflate(R.layout.row_closing)
                row.findViewById<TextView>(R.id.closingNameTV).text = institution.name
                row.findViewById<TextView>(R.id.closingStatusTV).text = institution.status
                row.findViewById<TextView>(R.id.closingCityTV).text =
                        listOfNotNull(institution.city, institution.state).joinToString(", ")
                container.addView(row)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onOptionsItemSelected(item)
            // The base home handling runs first, then the screen closes.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
