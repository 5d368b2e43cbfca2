/*
 * Holder for the hourly weather unit, which holds a nested horizontal RecyclerView of hour items.
 * At creation the headline is marked as an accessibility heading. Each bind sets a new horizontal
 * layout manager, adds the divider only if none exists yet, and attaches a new adapter over the
 * unit's hours.
 */
package com.torneren.android.app.feed.views.hourlycarousel

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.unit.WeatherHourlyCarouselUnit
import com.torneren.android.app.R
import com.torneren.android.app.customview.SimpleDividerItemDecoration
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.torneren.android.app.utils.kotlinextensions.inflate
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_weather_hourly_carousel.view.*

class WeatherHourlyCarouselViewHolder private constructor(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    // This runs once per holder, not on every bind, so the heading flag is set a single time.
    init {
        containerView.weatherHourlyHeadlineTv.setAccessibilityInfo(heading = true)
    }

    fun setupView(hourlyUnit: WeatherHourlyCarouselUnit) {
        // A new layout manager on each bind replaces the old one, so scroll state from an earlier
        // item is not kept.
        containerView.weatherHourlyRecycler.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        // The divider is drawn between items along the horizontal axis, matching the layout
        // manager's orientation. It is added on the first bind only, so rebinds don't stack it.
        containerView.weatherHourlyRecycler.takeIf { it.itemDecorationCount == 0 }?.addItemDecoration(
            SimpleDividerItemDecoration(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                R.drawable.divider_light_gray
            )
        )

        // A new adapter is created for each bind, so the inner list always shows the current
        // unit's hours.
        containerView.weatherHourlyRecycler.adapter = WeatherHourlyCarouselAdapter(hourlyUnit.hours)
    }

    companion object {
        /**
         * Inflates the hourly carousel layout from the parent, so the synthetic view lookups above
         * can find their views.
         */
        fun create(parent: ViewGroup) = WeatherHourlyCarouselViewHolder(
            parent.inflate(R.layout.unit_weather_hourly_carousel)
        )
    }
}
