/*
 * Adapter for the hourly weather carousel over a fixed list of hour items. It has one view type,
 * inflating the hourly item layout for each holder and handing each position's item to that
 * holder's setupView.
 */
package com.torneren.android.app.feed.views.hourlycarousel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.unit.WeatherHourlyCarouselItem
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.viewholder.feed.weather.hourlycarousel.WeatherHourlyItemViewHolder

class WeatherHourlyCarouselAdapter(private val hours: List<WeatherHourlyCarouselItem>) : RecyclerView.Adapter<WeatherHourlyItemViewHolder>() {
    override fun onBindViewHolder(holder: WeatherHourlyItemViewHolder, position: Int) {
        holder.setupView(hours[position])
    }

    /**
     * No view types are handled, so every row uses this same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = WeatherHourlyItemViewHolder(
        parent.inflate(R.layout.unit_weather_hourly_carousel_item)
    )

    override fun getItemCount() = hours.size

}
