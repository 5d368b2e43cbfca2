/*
 * Builds a whole tab unit: an optional headline with dividers, padding and background colors, then
 * one story row per media item. Each row is added to childTabsContainer. setupView stores
 * feedDistance before any rows are built, so each row's click listener receives it. Rows whose
 * root is a SizeChangeListenerLayout add their height changes to that stored value. Old rows are
 * cleared before new ones are added, so the holder can be set up again with another unit.
 */
package com.torneren.android.app.feed.views.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.unit.TabUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.customview.sizechangedlistener.SizeChangeListenerLayout
import com.torneren.android.app.support.setOnFeedClickListener
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setVisible

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_tab.view.*

class TabViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    companion object {
        fun create(parent: ViewGroup): TabViewHolder {
            return TabViewHolder(parent.inflate(R.layout.unit_tab))
        }

        /**
         * Inflates with a null root, so no parent layout params are applied to the returned view.
         */
        fun create(context: Context): TabViewHolder {
            val inflater = LayoutInflater.from(context)
            val root = inflater.inflate(R.layout.unit_tab, null)
            return TabViewHolder(root)
        }
    }

    // Set on each setupView call and increased by any row's reported height difference.
    private var feedDistance: Int = 0

    fun setupView(unit: TabUnit,
                  activity: HTVActivity,
                  showHeadline: Boolean,
                  feedDistance: Int) {
        // This must be assigned before the rows are built, since each row reads it.
        this.feedDistance = feedDistance
        // The headline needs both the caller's flag and a title that is non-null and non-empty.
        if (showHeadline && unit.title?.isNotEmpty() == true) {
            containerView.tabUnitTitle.visibility = View.VISIBLE
            containerView.tabUnitHeadlineDivider.visibility = View.VISIBLE
            containerView.tabUnitTitle.text = unit.title
        } else {
            containerView.tabUnitTitle.visibility = View.GONE
            containerView.tabUnitHeadlineDivider.visibility = View.GONE
        }

        // The top divider follows showHeadline alone, so it shows even when the title is empty and
        // hidden.
        containerView.tabUnitTopDivider.setVisible(showHeadline)

        val margin = activity.resources.getDimension(R.dimen.feed_unit_margin).toInt()
        val marginBottom = activity.resources.getDimension(R.dimen.feed_unit_margin_bottom).toInt()
        containerView.tabUnitContainer.setPadding(margin, 0, margin, marginBottom)

        val bgColor = ContextCompat.getColor(activity, R.color.section_bg_color)
        val borderColor = ContextCompat.getColor(activity, R.color.tab_headline_border_color)
        containerView.tabUnitTitle.setBackgroundColor(bgColor)
        containerView.childTabsContainer.setBackgroundColor(bgColor)
        containerView.tabUnitHeadlineDivider.setBackgroundColor(borderColor)
        // Clearing is required because this holder may be bound again; otherwise rows from the
        // earlier unit would remain.
        containerView.childTabsContainer.removeAllViews()
        addTabRowViewsToLayout(unit, activity)
    }

    private fun addTabRowViewsToLayout(inTabUnit: TabUnit, inActivity: HTVActivity) {
        // A null media array adds no rows, and an empty one adds none either.
        val media = inTabUnit.media ?: return
        media.forEachIndexed { index, mediaStub ->
            val rowHolder = TabUnitItemViewHolder.create(containerView.childTabsContainer)
            rowHolder.setup(mediaStub,
                    inTabUnit,
                    index,
                    media,
                    feedDistance,
                    inActivity)
            val rowView = rowHolder.containerView
            // Only layouts of this type report size changes. Each change adds its height
            // difference to the field. The row-level click listener gets the field's value as it
            // stands when the row is built.
            if (rowView is SizeChangeListenerLayout) {
                rowView.setSizeChangeCallback { _: Int, heightDifference: Int -> feedDistance += heightDifference }
                rowView.setOnFeedClickListener(feedDistance,
                        inActivity.meta) {
                    Navigator.startBrowseDetailActivity(inActivity, mediaStub)
                }
            }
            // Inserting at index keeps rows in the same order as the media array.
            containerView.childTabsContainer.addView(rowView, index)
        }
    }
}
