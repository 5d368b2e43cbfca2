/*
 * Builds a vertical list of forecast rows from the given items, clearing earlier rows each time
 * setItems is called. Each row is inflated from one layout without attaching and filled from one
 * item with the shared icon and formatting helpers. It is then added, so rows appear in list
 * order.
 */
package com.torneren.android.app.viewholder.feed.weather.extendedcarousel.extended

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselExtendedItem
import com.torneren.android.app.R
import com.torneren.android.app.utils.getWeatherIconAccessibilityText
import com.torneren.android.app.utils.getWeatherIconDrawableResId
import com.torneren.android.app.utils.kotlinextensions.getFormattedChancePrecip
import com.torneren.android.app.utils.kotlinextensions.getFormattedTempDegrees
import com.torneren.android.app.utils.kotlinextensions.inflate

/**
 * The Extended tab of the extended forecast carousel: one row per day, with its date, sky icon
 * and condition, high and low temperature and chance of precipitation.
 */
class ExtendedTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        // Set in init so rows stack vertically even when the layout XML gives no orientation.
        orientation = VERTICAL
    }

    fun setItems(items: List<WeatherExtendedCarouselExtendedItem>) {
        // Without this, a second call would add rows after the old ones; an empty list leaves the
        // view empty.
        removeAllViews()
        items.forEach { item ->
            val row = inflate(R.layout.row_ext_carousel_extended)
            row.findViewById<TextView>(R.id.extItemDayTv).text = item.weekDayAlias.name
            row.findViewById<TextView>(R.id.extItemDateTv).text = item.monthAndDay
            row.findViewById<ImageView>(R.id.extItemIconIv).apply {
                setImageResource(getWeatherIconDrawableResId(item.weatherIcon))
                // The description comes from the same weatherIcon, so screen readers name the
                // condition the image shows.
                contentDescription = context.getString(getWeatherIconAccessibilityText(item.weatherIcon))
            }
            row.findViewById<TextView>(R.id.extItemSkyTv).text = item.skyCondition
            row.findViewById<TextView>(R.id.extItemHighTv).text = item.temperatureHigh.getFormattedTempDegrees(context)
            row.findViewById<TextView>(R.id.extItemLowTv).text = item.temperatureLow.getFormattedTempDegrees(context)
            row.findViewById<TextView>(R.id.extItemPrecipTv).text = item.chanceOfPrecipitation.getFormattedChancePrecip(context)
            // Added last, so each row is complete before it enters the layout.
            addView(row)
        }
    }
}
