/*
 * Maps weather condition values to drawable and string resource IDs and builds tinted drawables
 * for display. The icon, accessibility-text and background lookups are independent pure mappings
 * that return resource IDs, so callers still have to load the resources themselves. Each lookup
 * ends in an else branch, so a null or unlisted value yields an "unknown" resource instead of
 * throwing. Only setTint touches a Context; it loads a drawable and a colour and returns a tinted
 * copy.
 */
package com.torneren.android.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.torneren.android.app.R
import com.torneren.android.app.support.WeatherBg.WeatherBgGroup

/**
 * Picks the icon drawable for a weather condition, with separate day and nt_ (night) artwork;
 * null, or any value without its own branch, resolves to R.drawable.nt_unknown.
 */
fun getWeatherIconDrawableResId(iconType: WeatherIconType?): Int {

    return when (iconType) {

        WeatherIconType.clear -> R.drawable.vector_weather_clear
        WeatherIconType.rain -> R.drawable.vector_weather_rain
        WeatherIconType.cloudy -> R.drawable.vector_weather_cloudy
        WeatherIconType.fog -> R.drawable.vector_weather_fog
        WeatherIconType.flurries -> R.drawable.vector_weather_flurries
        WeatherIconType.hazy -> R.drawable.vector_weather_hazy
        WeatherIconType.sleet -> R.drawable.vector_weather_sleet
        WeatherIconType.snow -> R.drawable.vector_weather_snow
        WeatherIconType.sunny -> R.drawable.vector_weather_sunny
        WeatherIconType.tstorms -> R.drawable.vector_weather_tstorms
        WeatherIconType.chancesleet -> R.drawable.vector_weather_chancesleet
        WeatherIconType.chancerain -> R.drawable.vector_weather_chancerain
        WeatherIconType.chancesnow -> R.drawable.vector_weather_chancesnow
        WeatherIconType.chancetstorms -> R.drawable.vector_weather_chancetstorms
        WeatherIconType.chanceflurries -> R.drawable.vector_weather_chanceflurries
        WeatherIconType.partlycloudy -> R.drawable.vector_weather_partlycloudy
        // mostlycloudy and partlysunny reuse the partlycloudy drawable, so editing that one asset
        // changes the icon for all three conditions.
        WeatherIconType.mostlycloudy -> R.drawable.vector_weather_partlycloudy
        WeatherIconType.mostlysunny -> R.drawable.vector_weather_mostlysunny
        WeatherIconType.partlysunny -> R.drawable.vector_weather_partlycloudy

        WeatherIconType.nt_chanceflurries -> R.drawable.vector_weather_nt_chanceflurries
        WeatherIconType.nt_chancesleet -> R.drawable.vector_weather_nt_chancesleet
        WeatherIconType.nt_chancerain -> R.drawable.vector_weather_nt_chancerain
        WeatherIconType.nt_chancetstorms -> R.drawable.vector_weather_nt_chancetstorms
        WeatherIconType.nt_chancesnow -> R.drawable.vector_weather_nt_chancesnow
        WeatherIconType.nt_clear -> R.drawable.vector_weather_nt_clear
        WeatherIconType.nt_cloudy -> R.drawable.vector_weather_nt_cloudy
        // Some night resource names are spelled differently from their enum values
        // (nt_mostly_cloudy, nt_haze), so renaming resources cannot rely on matching the enum
        // names.
        WeatherIconType.nt_mostlycloudy -> R.drawable.vector_weather_nt_mostly_cloudy
        WeatherIconType.nt_flurries -> R.drawable.vector_weather_nt_flurries
        WeatherIconType.nt_hazy -> R.drawable.vector_weather_nt_haze
        WeatherIconType.nt_fog -> R.drawable.vector_weather_nt_fog
        WeatherIconType.nt_rain -> R.drawable.vector_weather_nt_rain
        WeatherIconType.nt_sleet -> R.drawable.vector_weather_nt_sleet
        WeatherIconType.nt_snow -> R.drawable.vector_weather_nt_snow
        WeatherIconType.nt_tstorms -> R.drawable.vector_weather_nt_tstorms
        WeatherIconType.nt_wind -> R.drawable.vector_weather_nt_wind
        WeatherIconType.wind -> R.drawable.vector_weather_wind

        else -> R.drawable.nt_unknown
    }
}

/**
 * Returns the string resource used as the icon's spoken description. Most day and nt_ pairs share
 * one string, so the same condition reads the same by day and by night. sunny, partlycloudy,
 * mostlysunny and partlysunny are matched only in their day form, so any other value, or null,
 * reads as weather_unknown.
 */
fun getWeatherIconAccessibilityText(iconType: WeatherIconType?): Int {

    return when (iconType) {

        WeatherIconType.clear, WeatherIconType.nt_clear -> R.string.weather_clear
        WeatherIconType.rain, WeatherIconType.nt_rain -> R.string.weather_rain
        WeatherIconType.cloudy, WeatherIconType.nt_cloudy -> R.string.weather_cloudy
        WeatherIconType.fog, WeatherIconType.nt_fog -> R.string.weather_fog
        WeatherIconType.flurries, WeatherIconType.nt_flurries -> R.string.weather_flurries
        WeatherIconType.hazy, WeatherIconType.nt_hazy -> R.string.weather_haze
        WeatherIconType.sleet, WeatherIconType.nt_sleet -> R.string.weather_sleet
        WeatherIconType.snow, WeatherIconType.nt_snow -> R.string.weather_snow
        WeatherIconType.sunny -> R.string.weather_sunny
        WeatherIconType.tstorms, WeatherIconType.nt_tstorms -> R.string.weather_thunderstorms
        WeatherIconType.chancesleet, WeatherIconType.nt_chancesleet-> R.string.weather_chancesleet
        WeatherIconType.chancerain, WeatherIconType.nt_chancerain -> R.string.weather_chancerain
        WeatherIconType.chancesnow, WeatherIconType.nt_chancesnow -> R.string.weather_chancesnow
        WeatherIconType.chancetstorms, WeatherIconType.nt_chancetstorms-> R.string.weather_chancetstorms
        WeatherIconType.chanceflurries, WeatherIconType.nt_chanceflurries -> R.string.weather_chanceflurries
        WeatherIconType.partlycloudy -> R.string.weather_partlycloudy
        WeatherIconType.mostlycloudy, WeatherIconType.nt_mostlycloudy -> R.string.weather_mostlycloudy
        WeatherIconType.mostlysunny -> R.string.weather_mostlysunny
        WeatherIconType.partlysunny -> R.string.weather_partlysunny
        WeatherIconType.wind, WeatherIconType.nt_wind -> R.string.weather_wind

        else -> R.string.weather_unknown
    }
}

/**
 * Resolves a background group to its background drawable, recomputed on every read. Any group
 * without its own branch gets bg_weather_unknown.
 */
val WeatherBgGroup.weatherBg: Int
    get() {

    return when (this) {

        WeatherBgGroup.clear -> R.drawable.bg_weather_clear
        WeatherBgGroup.clearnight -> R.drawable.bg_weather_clearnight
        WeatherBgGroup.cloudy -> R.drawable.bg_weather_cloudy
        WeatherBgGroup.fog -> R.drawable.bg_weather_fog
        WeatherBgGroup.rain -> R.drawable.bg_weather_rain
        WeatherBgGroup.snow -> R.drawable.bg_weather_snow
        WeatherBgGroup.snowchances -> R.drawable.bg_weather_snowchances
        WeatherBgGroup.sunny -> R.drawable.bg_weather_sunny
        WeatherBgGroup.thunderstorm -> R.drawable.bg_weather_thunderstorm
        WeatherBgGroup.partly_cloudy -> R.drawable.bg_weather_partly_cloudy
        WeatherBgGroup.nt_cloudy -> R.drawable.bg_weather_nt_cloudy
        WeatherBgGroup.sunset -> R.drawable.bg_weather_sunset
        else -> R.drawable.bg_weather_unknown
    }
}

/**
 * Loads the drawable through AppCompatResources, which also inflates vector drawables, and turns
 * the colour resource into an ARGB int. It then tints a wrapped copy and returns that wrapper,
 * which callers must display in place of the original. The !! throws a NullPointerException if no
 * drawable comes back.
 */
fun setTint(context: Context, drawableResId: Int, colorResId: Int): Drawable {

    val drawable = AppCompatResources.getDrawable(context, drawableResId)
    val color = ContextCompat.getColor(context, colorResId)
    // DrawableCompat wraps the drawable so that the following setTint call takes effect on every
    // API level the library supports.
    val wrappedDrawable = DrawableCompat.wrap(drawable!!)
    DrawableCompat.setTint(wrappedDrawable, color)
    return wrappedDrawable
}
