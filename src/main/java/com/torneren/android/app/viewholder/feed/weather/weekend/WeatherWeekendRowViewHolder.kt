/*
 * Fills one weekend day-part row from its model: the title and description texts, plus an icon
 * whose drawable and content description both come from the day part's icon value.
 */
package com.torneren.android.app.viewholder.feed.weather.weekend

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.unit.WeatherWeekendDayPart
import com.torneren.android.app.R
import com.torneren.android.app.utils.getWeatherIconAccessibilityText
import com.torneren.android.app.utils.getWeatherIconDrawableResId

/**
 * One day part of the weekend unit: its title, sky icon and forecast text.
 */
class WeatherWeekendRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setupView(dayPart: WeatherWeekendDayPart) {
        itemView.findViewById<TextView>(R.id.weekendRowTitleTv).text = dayPart.title
        itemView.findViewById<ImageView>(R.id.weekendRowIconIv).apply {
            setImageResource(getWeatherIconDrawableResId(dayPart.icon))
            // Inside apply, context is the ImageView's own; the description is the string resource
            // that the icon key maps to.
            contentDescription = context.getString(getWeatherIconAccessibilityText(dayPart.icon))
        }
        itemView.findViewById<TextView>(R.id.weekendRowDescriptionTv).text = dayPart.description
    }
}
