/*
 * Shows a tab unit's media as a filmstrip inside a nested RecyclerView. Each bind picks the layout
 * from the unit's scrollable flag and builds a fresh FilmstripAdapter over the media. The adapter
 * also gets the activity, the feed distance and the scrollable flag.
 */
package com.torneren.android.app.feed.views.filmstrip

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.unit.TabUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.kotlinextensions.inflate

class FilmstripModuleViewHolder private constructor(containerView: View) : RecyclerView.ViewHolder(containerView) {
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)

    fun setupView(tabUnit: TabUnit, activity: HTVActivity, feedDistance: Int) {
        // A scrollable unit becomes one horizontal row. Otherwise it becomes a grid whose column
        // count comes from an integer resource.
        recyclerView.layoutManager = if (tabUnit.scrollable) {
            LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        } else {
            GridLayoutManager(itemView.context, activity.resources.getInteger(R.integer.filmstrip_column_number))
        }
        // Null media becomes an empty array, so the adapter is always given an array.
        recyclerView.adapter = FilmstripAdapter(activity, tabUnit.media ?: emptyArray(), feedDistance, tabUnit.scrollable)
    }

    companion object {
        /**
         * The weather style only chooses which layout gets inflated. Binding is the same for both
         * layouts.
         */
        fun create(parent: ViewGroup, isWeatherStyle: Boolean) = FilmstripModuleViewHolder(
            parent.inflate(if (isWeatherStyle) R.layout.unit_filmstrip_module_weather else R.layout.unit_filmstrip_module)
        )
    }
}
