/*
 * Binds one hourly forecast item into its row by looking up each child view by id and writing
 * formatted text, the icon drawable and its description into it.
 */
package com.torneren.android.app.viewholder.feed.weather.hourlycarousel

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.unit.WeatherHourlyCarouselItem
import com.torneren.android.app.R
import com.torneren.android.app.utils.getWeatherIconAccessibilityText
import com.torneren.android.app.utils.getWeatherIconDrawableResId
import com.torneren.android.app.utils.kotlinextensions.getFormattedChancePrecip
import com.torneren.android.app.utils.kotlinextensions.getFormattedTempDegrees

/**
 * One hour of the hourly carousel: time, temperature, sky icon and condition, feels-like
 * temperature and chance of precipitation.
 */
class WeatherHourlyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Every field is written on each call, so a recycled row never keeps text from the item it
     * showed before. findViewById runs on each call, with no cached views.
     */
    fun setupView(item: WeatherHourlyCarouselItem) {
        val context = itemView.context
        itemView.findViewById<TextView>(R.id.hourlyItemTimeTv).text = item.time
        itemView.findViewById<TextView>(R.id.hourlyItemTempTv).text = item.temperature.getFormattedTempDegrees(context)
        itemView.findViewById<ImageView>(R.id.hourlyItemIconIv).apply {
            setImageResource(getWeatherIconDrawableResId(item.icon))
            // One icon key picks both the drawable and its accessibility string, so the picture
            // and its spoken description stay matched.
            contentDescription = context.getString(getWeatherIconAccessibilityText(item.icon))
        }
        itemView.findViewById<TextView>(R.id.hourlyItemSkyTv).text = item.sky
        // The feels-like value is formatted the same way as the main temperature, then passed as
        // the argument of the weather_hourly_feels_like string.
        itemView.findViewById<TextView>(R.id.hourlyItemFeelsLikeTv).text =
            context.getString(R.string.weather_hourly_feels_like, item.feelsLike.getFormattedTempDegrees(context))
        itemView.findViewById<TextView>(R.id.hourlyItemPrecipTv).text = item.chanceOfPrecipitation.getFormattedChancePrecip(context)
    }
}
