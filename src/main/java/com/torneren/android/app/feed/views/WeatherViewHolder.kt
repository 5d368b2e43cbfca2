/*
 * Binds a WeatherUnit. The weather texts and icon come from the adapter's weatherData, not from
 * the unit; a tap anywhere on the item opens the weather screen, the feature title opens the
 * featured story, and the adapter fills this position's sponsor ad slot. create picks one of two
 * layouts by isWeatherStyle, and both must hold the view ids that the fields look up when the
 * holder is built.
 */
package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.unit.WeatherUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.feed.FeedListAdapter
import com.torneren.android.app.support.setOnFeedClickListener
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.getWeatherIconAccessibilityText
import com.torneren.android.app.utils.getWeatherIconDrawableResId
import com.torneren.android.app.utils.kotlinextensions.getFormattedTempInF
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setVisible

/**
 * The weather unit: the current weather of the feed's zip (from the adapter) and the unit's
 * featured story. The weather part opens the weather screen, the story its detail.
 */
class WeatherViewHolder private constructor(containerView: View) : RecyclerView.ViewHolder(containerView) {

    private val locationTv: TextView = itemView.findViewById(R.id.weatherUnit_locationTv)
    private val tempTv: TextView = itemView.findViewById(R.id.weatherUnit_tempTv)
    private val conditionsTv: TextView = itemView.findViewById(R.id.weatherUnit_conditionsTv)
    private val iconIv: ImageView = itemView.findViewById(R.id.weatherUnit_iconIv)
    private val featureTitleTv: TextView = itemView.findViewById(R.id.weatherUnit_featureTitleTv)
    private val sponsorAdContainer: ViewGroup = itemView.findViewById(R.id.weatherUnit_sponsorAdContainer)

    fun setupView(unit: WeatherUnit, activity: HTVActivity, feedDistance: Int, adapter: FeedListAdapter, position: Int) {
        val weather = adapter.weatherData
        // With no weather data the weather views keep whatever they last held.
        if (weather != null) {
            // Blank parts are dropped before joining: city "Austin" with a blank state gives
            // "Austin", and both blank give an empty text.
            locationTv.text = listOf(weather.city, weather.state).filter { it.isNotBlank() }.joinToString(", ")
            tempTv.text = weather.current.temp_f.getFormattedTempInF(activity)
            conditionsTv.text = weather.current.sky
            iconIv.setImageResource(getWeatherIconDrawableResId(weather.current.icon_name))
            // The icon's spoken description comes from the same icon name as its drawable.
            iconIv.contentDescription = activity.getString(getWeatherIconAccessibilityText(weather.current.icon_name))
        }
        // This listener covers the whole item, so the weather part and any area outside the
        // feature title open the weather screen.
        itemView.setOnFeedClickListener(feedDistance, activity.meta) {
            Navigator.startWeatherActivity(activity)
        }

        val feature = unit.feature
        // A null feature hides the title and empties its text.
        featureTitleTv.setVisible(feature != null)
        featureTitleTv.text = feature?.title.orEmpty()
        if (feature != null) {
            // The title gets its own listener, so a tap on it opens the story rather than the
            // weather screen.
            featureTitleTv.setOnFeedClickListener(feedDistance, activity.meta) {
                Navigator.startBrowseDetailActivity(activity, feature)
            }
        }

        // The adapter decides whether the sponsor container shows, through the callback's boolean.
        adapter.setupSponsorAd(position, sponsorAdContainer) { sponsorAdContainer.setVisible(it) }
    }

    companion object {
        /**
         * isWeatherStyle picks unit_weather_weather; otherwise unit_weather is inflated.
         */
        fun create(parent: ViewGroup, isWeatherStyle: Boolean): WeatherViewHolder = WeatherViewHolder(
            parent.inflate(if (isWeatherStyle) R.layout.unit_weather_weather else R.layout.unit_weather)
        )
    }
}
