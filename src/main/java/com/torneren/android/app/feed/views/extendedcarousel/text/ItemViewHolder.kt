/*
 * Fills one row of the extended carousel's text tab from a day-part forecast item, setting a
 * heading and the item's description text. The companion's create inflates the row layout so an
 * adapter can build holders.
 */
package com.torneren.android.app.feed.views.extendedcarousel.text

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.unit.DayPart
import com.elnefen.magnumapi.network.model.unit.UserFriendlyWeekDayAlias
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselTextDayPartItem
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.inflate
import kotlinx.android.synthetic.main.row_ext_carousel_text.view.*

class ItemViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setup(item: WeatherExtendedCarouselTextDayPartItem) {
        // Today's night gets the localized "tonight" string. A DAY part shows only the weekday
        // alias name, for example "TODAY". Every other part joins the alias and day-part enum
        // names with a space, for example "TODAY NIGHT" for another day, but never for today.
        val description = if(item.weekDayAlias == UserFriendlyWeekDayAlias.TODAY && item.dayPart == DayPart.NIGHT) {
            itemView.context.getString(R.string.weather_tonight)
        } else {
            if(item.dayPart == DayPart.DAY) {
                item.weekDayAlias.name
            } else {
                "${item.weekDayAlias.name} ${item.dayPart.name}"
            }
        }
        itemView.forecastDayTv.text = description

        itemView.forecastDescriptionTv.text = item.description
    }

    companion object {
        fun create(parent: ViewGroup) = ItemViewHolder(
            parent.inflate(R.layout.row_ext_carousel_text)
        )
    }
}
