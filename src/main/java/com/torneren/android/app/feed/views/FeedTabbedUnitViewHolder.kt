package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.elnefen.magnumapi.network.model.unit.FeedUnit

/**
 * A feed unit shown as tabs: one titled page per pair from [getTabTitleViewPairs], in order, in
 * [viewPager], with its tabs in [tabHost]. Each page view is tagged with its position.
 */
abstract class FeedTabbedUnitViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract val tabHost: TabLayout

    abstract val viewPager: ViewPager

    abstract fun getTabTitleViewPairs(feedUnit: FeedUnit): List<Pair<String, ViewGroup>>

    /**
     * Builds the pages anew for the unit and shows the first one.
     */
    open fun setupView(feedUnit: FeedUnit) {
        val pages = getTabTitleViewPairs(feedUnit)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = pages.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun getPageTitle(position: Int): CharSequence = pages[position].first

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = pages[position].second
                page.tag = position
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        tabHost.setupWithViewPager(viewPager)
        viewPager.currentItem = 0
    }
}
