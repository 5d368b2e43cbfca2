/*
 * Renders a weekend weather unit as a card holding a nested vertical list of day parts. Holders
 * are made through create, which inflates the unit layout, and the constructor marks the headline
 * for accessibility once. Each setupView call then sets a layout manager, adds the divider if
 * there is none yet, and attaches a fresh WeatherWeekendAdapter for the unit's day parts.
 */
package com.torneren.android.app.feed.views.weekend

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.unit.WeatherWeekendUnit
import com.torneren.android.app.R
import com.torneren.android.app.customview.SimpleDividerItemDecoration
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import kotlinx.android.extensions.LayoutContainer

class WeatherWeekendViewHolder private constructor(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    init {
        containerView.findViewById<TextView>(R.id.weekendUnitHeadlineTv).setAccessibilityInfo(true)
    }

    fun setupView(weekendUnit: WeatherWeekendUnit) {
        containerView.findViewById<RecyclerView>(R.id.weekendRecycler).apply {
            // A new LinearLayoutManager replaces the previous one on every bind.
            layoutManager = LinearLayoutManager(itemView.context)
        }
        // The divider is added on the first bind only, so rebinds don't stack it.
        containerView.findViewById<RecyclerView>(R.id.weekendRecycler).takeIf { it.itemDecorationCount == 0 }
            ?.addItemDecoration(SimpleDividerItemDecoration(itemView.context, LinearLayoutManager.VERTICAL, R.drawable.divider_light_gray))
        val dayParts = weekendUnit.dayParts
        // A new adapter is built on each bind, so a recycled holder shows only the current unit's
        // day parts and keeps no rows from an earlier one.
        containerView.findViewById<RecyclerView>(R.id.weekendRecycler).adapter = WeatherWeekendAdapter(dayParts)
    }

    companion object {
        fun create(parent: ViewGroup) : WeatherWeekendViewHolder {
            return WeatherWeekendViewHolder(
                parent.inflate(
                    R.layout.unit_weather_weekend
                )
            )
        }
    }
}
