/*
 * Binds a TabboxUnit as a tabbed view. The three-argument setupView stores the activity and feed
 * distance, then calls the base setupView, which asks getTabTitleViewPairs for the pages; each tab
 * gets its own TabViewHolder built from the item's context. The activity must be stored before the
 * base setup runs, since without it no pages are built.
 */
package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.TabboxUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.customview.HeightWrappingViewPager
import com.torneren.android.app.feed.views.tab.TabViewHolder
import com.torneren.android.app.utils.kotlinextensions.inflate

/**
 * A box of tab units: one tab per [TabboxUnit.tabs] entry, titled with the tab's title, showing the
 * tab's stories as a tab unit without its own headline.
 */
class TabboxViewHolder private constructor(view: View) : FeedTabbedUnitViewHolder(view) {

    override val tabHost: TabLayout = itemView.findViewById(R.id.tabLayout)

    override val viewPager: ViewPager = itemView.findViewById<HeightWrappingViewPager>(R.id.tabPager)

    private var activity: HTVActivity? = null
    private var feedDistance: Int = 0

    fun setupView(unit: TabboxUnit, activity: HTVActivity, feedDistance: Int) {
        this.activity = activity
        this.feedDistance = feedDistance
        setupView(unit)
    }

    override fun getTabTitleViewPairs(feedUnit: FeedUnit): List<Pair<String, ViewGroup>> {
        // A smart cast: any unit other than a TabboxUnit throws ClassCastException here.
        feedUnit as TabboxUnit
        // Without an activity the pager gets no pages.
        val hostActivity = activity ?: return emptyList()
        // Null tabs give no pages, and a null tab title becomes an empty tab title.
        return feedUnit.tabs.orEmpty().map { tabUnit ->
            val tabViewHolder = TabViewHolder.create(itemView.context)
            tabViewHolder.setupView(tabUnit, hostActivity, false, feedDistance)
            tabUnit.title.orEmpty() to (tabViewHolder.containerView as ViewGroup)
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build the holder, always from
         * feed_tab_layout.
         */
        fun create(parent: ViewGroup): TabboxViewHolder = TabboxViewHolder(parent.inflate(R.layout.feed_tab_layout))
    }
}
