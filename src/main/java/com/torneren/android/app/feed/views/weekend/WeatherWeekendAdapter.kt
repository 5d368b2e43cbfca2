/*
 * Supplies one row per weekend day part to a RecyclerView: each row is inflated from the weekend
 * row layout and filled by its own view holder.
 */
package com.torneren.android.app.feed.views.weekend

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.unit.WeatherWeekendDayPart
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.viewholder.feed.weather.weekend.WeatherWeekendRowViewHolder

class WeatherWeekendAdapter(private val dayParts: List<WeatherWeekendDayPart>) :
    RecyclerView.Adapter<WeatherWeekendRowViewHolder>() {

    override fun onBindViewHolder(holder: WeatherWeekendRowViewHolder, position: Int) {
        holder.setupView(dayParts[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherWeekendRowViewHolder {
        val view = parent.inflate(R.layout.row_weather_weekend)
        return WeatherWeekendRowViewHolder(view)
    }

    /**
     * The row count comes straight from dayParts, so a caller that changes that list must also
     * notify the adapter.
     */
    override fun getItemCount(): Int = dayParts.size

}
