/*
 * Small view helpers: mapping a weather icon to the background of its group, reading the display
 * size, fixing the screen orientation, and sharing content. Sharing first records the analytics
 * event. When meta is present, it then reports the shared content in a coroutine. Last, it opens
 * the system chooser.
 */
package com.torneren.android.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Size
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.type.WeatherIconType
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.ads_analytics.sharedAContent
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.support.WeatherBg.WeatherBgGroup
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ViewUtils {

    /**
     * Background drawable of the weather group the icon belongs to, or 0 when it belongs to none.
     */
    @JvmStatic
    fun findWeatherIconInWeatherIconGroup(icon: WeatherIconType?): Int {
        // For fog, rain, snow and storms the day and night icons share a group, but clear, sunny
        // and cloudy skies have separate night groups: mostlysunny goes to sunny, while
        // nt_mostlysunny goes to clearnight.
        val group = when (icon) {
            WeatherIconType.clear -> WeatherBgGroup.clear
            WeatherIconType.sunny, WeatherIconType.mostlysunny -> WeatherBgGroup.sunny
            WeatherIconType.nt_clear, WeatherIconType.nt_sunny, WeatherIconType.nt_mostlysunny -> WeatherBgGroup.clearnight
            WeatherIconType.cloudy, WeatherIconType.mostlycloudy -> WeatherBgGroup.cloudy
            WeatherIconType.partlycloudy, WeatherIconType.partlysunny -> WeatherBgGroup.partly_cloudy
            WeatherIconType.nt_cloudy, WeatherIconType.nt_mostlycloudy,
            WeatherIconType.nt_partlycloudy, WeatherIconType.nt_partlysunny -> WeatherBgGroup.nt_cloudy
            WeatherIconType.fog, WeatherIconType.hazy, WeatherIconType.nt_fog, WeatherIconType.nt_hazy -> WeatherBgGroup.fog
            WeatherIconType.rain, WeatherIconType.chancerain, WeatherIconType.sleet, WeatherIconType.chancesleet,
            WeatherIconType.nt_rain, WeatherIconType.nt_chancerain, WeatherIconType.nt_sleet,
            WeatherIconType.nt_chancesleet -> WeatherBgGroup.rain
            WeatherIconType.snow, WeatherIconType.flurries, WeatherIconType.nt_snow, WeatherIconType.nt_flurries -> WeatherBgGroup.snow
            WeatherIconType.chancesnow, WeatherIconType.chanceflurries, WeatherIconType.nt_chancesnow,
            WeatherIconType.nt_chanceflurries -> WeatherBgGroup.snowchances
            WeatherIconType.tstorms, WeatherIconType.chancetstorms, WeatherIconType.nt_tstorms,
            WeatherIconType.nt_chancetstorms -> WeatherBgGroup.thunderstorm
            else -> null
        }
        // A null icon, or one that no branch names, yields a null group and so 0, which is no
        // resource id.
        return group?.weatherBg ?: 0
    }

    /** Width and height of the display in pixels. */
    @JvmStatic
    fun getDisplayDimensions(context: Context): Size =
            context.resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }

    /** Keeps the activity in the given ActivityInfo screen orientation (1 is portrait). */
    @JvmStatic
    fun lockScreenOrientation(activity: Activity, orientation: Int) {
        activity.requestedOrientation = orientation
    }

    /**
     * Reports the share and opens the system share chooser with the headline and the share url.
     */
    @JvmStatic
    fun shareOnClick(context: Context, headline: String?, shareUrl: String?, action: String,
                     type: String?, coid: Int, meta: Meta?) {
        // Recorded with value 0 before anything else, so the share is counted even if the chooser
        // never shows.
        AnalyticsService.instance.sendEvent(meta, AppConstants.CATEGORY_SHARE_EVENT, action, type, 0L)
        // Skipped without meta; otherwise runs on GlobalScope with the application context, so the
        // report is not cancelled with the screen and holds no activity.
        meta?.let { GlobalScope.launch { sharedAContent(coid, it, context.applicationContext) } }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            this.type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, headline.orEmpty())
            // Joins the non-null parts with a newline: headline "Storm" and url "u" give
            // "Storm\nu", a null url gives just "Storm", and both null give an empty string.
            putExtra(Intent.EXTRA_TEXT, listOfNotNull(headline, shareUrl).joinToString("\n"))
        }
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_chooser_title)))
    }
}
