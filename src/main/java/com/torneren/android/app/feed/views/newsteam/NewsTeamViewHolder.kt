/*
 * Binds a news-team card: an upper-cased headline taken from the unit's title and an expanded list
 * of its team members, with each row built by NewsTeamAuthorViewHolder through
 * NewsTeamAuthorAdapter. The card layout is picked in create from the caller's flag. The row
 * layout is picked from the unit's own style when setupView builds a new adapter on each bind.
 */
package com.torneren.android.app.feed.views.newsteam

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.type.SectionStyle
import com.elnefen.magnumapi.network.model.unit.NewsTeamUnit
import com.torneren.android.app.R
import com.torneren.android.app.customview.ExpandableHeightListView
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo

class NewsTeamViewHolder private constructor(containerView: View) : RecyclerView.ViewHolder(containerView) {
    private val authorsLV: ExpandableHeightListView
    private val teamHeadlineTV: TextView

    init {
        authorsLV = itemView.findViewById<ExpandableHeightListView>(R.id.authorsLV)
        teamHeadlineTV = itemView.findViewById<TextView>(R.id.teamHeadlineTV)
        teamHeadlineTV.setAccessibilityInfo(true)
    }

    fun setupView(unit: NewsTeamUnit, context: Context) {
        teamHeadlineTV.setAccessibilityInfo(true)
        authorsLV.isExpanded = true
        teamHeadlineTV.text = unit.title
        teamHeadlineTV.isAllCaps = true
        // A null team gives an empty list, and rows use the weather layout only when the unit's
        // style is weather.
        val adapter = NewsTeamAuthorAdapter(unit.team, context, unit.style == SectionStyle.weather)
        authorsLV.adapter = adapter
    }

    companion object {
        fun create(parent: ViewGroup, isWeatherStyle: Boolean): NewsTeamViewHolder {
            return NewsTeamViewHolder(
                    parent.inflate(if (isWeatherStyle) R.layout.unit_newsteam_weather else R.layout.unit_newsteam))
        }
    }
}
